/*
 * Shows a screen listing in-car plugins that the user can install, update, download or turn on.
 * Opening the view requests the plugin list over the network. The callback stores the list in
 * AutoManager, drops one fixed package from it, and redraws both the list and the header that
 * shows the active plugin. Events posted on the default EventBus drive later redraws and download
 * progress. Row buttons lead through confirmAndInstall, installPlugin or updatePlugin to
 * AutoManager download tasks, or to launchPluginService, which starts AutoService.
 */
package com.beltevel.myradio.pelvolio.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.PaintDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.beltevel.myradio.auto.R;
import com.beltevel.myradio.pelvolio.auto.AutoManager;
import com.beltevel.myradio.pelvolio.auto.AutoService;
import com.beltevel.myradio.pelvolio.auto.AutoUtils;
import com.beltevel.myradio.pelvolio.auto.CarLifeService;
import com.beltevel.myradio.pelvolio.auto.EventBean.AbsPluginEvent;
import com.beltevel.myradio.pelvolio.auto.EventBean.DownloadEvent;
import com.beltevel.myradio.pelvolio.auto.EventBean.PluginParamEvent;
import com.beltevel.myradio.pelvolio.dao.AutoDao;
import com.beltevel.myradio.pelvolio.dao.JsonResultCallback;
import com.beltevel.myradio.pelvolio.dao.VolleyManager;
import com.beltevel.myradio.pelvolio.dao.model.AutoPluginData;
import com.beltevel.myradio.pelvolio.dao.model.AutoPluginDataList;
import com.beltevel.myradio.pelvolio.download.DownloadUtils;
import com.beltevel.myradio.pelvolio.util.AppPrefs;
import com.beltevel.myradio.pelvolio.util.BitmapCache;
import com.beltevel.myradio.pelvolio.util.DpUtils;
import com.beltevel.myradio.pelvolio.util.DrawableFactory;
import com.beltevel.myradio.pelvolio.util.NetworkUtil;
import com.beltevel.myradio.pelvolio.util.PackageUtils;
import com.beltevel.myradio.pelvolio.util.ToastUtil;
import com.beltevel.myradio.pelvolio.widget.RoundedNetworkImageView;

import de.greenrobot.event.EventBus;

import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Must be attached to an activity for almost every method, since each one reaches AutoManager,
 * preferences and toasts through getActivity().
 */
public class AutoPluginFragment extends Fragment {

    private static final Logger logger = LoggerFactory.getLogger(AutoPluginFragment.class);
    /**
     * Backs the adapter and stays null until removeFordPlugin runs after a successful request, so
     * the list shows no rows until then. It is the list object returned by AutoManager's data, not
     * a separate copy made here.
     */
    private List<AutoPluginData> pluginDataList;

    private RelativeLayout startAutoLayout;
    private ImageView startAutoButton;
    private TextView startAutoTitle;
    private RoundedNetworkImageView startAutoLogo;
    /**
     * Footer added under the plugin list; it cannot be selected.
     */
    private View expectedTipsView;

    /**
     * Set to false when an install download is queued and to true when an update download is
     * queued. It is static, so every instance of this fragment shares it.
     */
    private static boolean fromUserAction = false;

    private AlertDialog confirmDialog;
    /**
     * Point at the progress views of the row last bound while its plugin was downloading. getView
     * sets them, and updateDownloadProgress writes to them only while their tag still equals the
     * event's APK URL.
     */
    private ProgressBar downloadProgressBar;
    private TextView downloadPercentText;

    /**
     * Only the back button id does anything. The header logo and start button also use this
     * listener, but their ids fall through the switch and nothing happens.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_back:
                    getActivity().onBackPressed();
                    break;
            }
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        logger.info("onCreateView");

        // Starts the network request before the views exist. The callback therefore relies on
        // updateStartAutoLayout finding the header views, which are assigned further down in this
        // method before any result can arrive on the main thread.
        checkNetworkAndRequest();

        try {
            // Registration lets the onEventMainThread handler receive plugin and download events.
            // Any exception it throws is printed and ignored, so the view is still built.
            EventBus.getDefault().register(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        View v = inflater.inflate(R.layout.fragment_auto_plugin, null);
        v.findViewById(R.id.btn_back).setOnClickListener(clickListener);
        startAutoLayout = (RelativeLayout) v.findViewById(R.id.layout_start_auto);
        startAutoLogo = (RoundedNetworkImageView) v.findViewById(R.id.image_auto_logo);
        startAutoLogo.setOnClickListener(clickListener);
        startAutoTitle = (TextView) v.findViewById(R.id.tv_start_auto_title);
        startAutoButton = (ImageView) v.findViewById(R.id.btn_start_auto);
        startAutoButton.setOnClickListener(clickListener);

        ListView autoPluginList = (ListView) v.findViewById(R.id.list);
        expectedTipsView = getActivity().getLayoutInflater().inflate(R.layout.item_auto_plugin_expected_tips, null);
        // The footer is added before setAdapter, because older ListView versions reject footers
        // added after an adapter is set. Passing false makes the footer unclickable.
        autoPluginList.addFooterView(expectedTipsView, null, false);
        autoPluginList.setAdapter(pluginAdapter);

        // Sets the header's starting state. With a null package name it is hidden, unless
        // AutoManager treats null as active. It also redraws the list.
        updateStartAutoLayout((String) null);

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws on every resume, so rows pick up plugins that were installed, removed or
        // activated while the screen was away.
        refreshList();
    }

    @Override
    public void onDestroy() {
        // Closes any open confirm dialog before the fragment is torn down, so the dialog does not
        // outlive its window.
        dismissDialog();
        super.onDestroy();
        // Cancels requests still tagged with this fragment's logger name, so pluginDataCallback is
        // not called for a destroyed fragment.
        cancelRequests();
        logger.debug("onDestroy");
        // Matches the register call in onCreateView. Without it the bus would keep this fragment
        // alive and deliver events to it.
        EventBus.getDefault().unregister(this);
    }

    private void checkNetworkAndRequest() {
        // Without a network no request is made and only a toast is shown, so the list stays empty
        // until a later request succeeds.
        if (NetworkUtil.isNetworkAvailable(getActivity())) {
            requestPluginData();
        } else {
            ToastUtil.showToast(getActivity(), R.string.auto_plugin_no_net_cannot_update, Toast.LENGTH_SHORT);
        }
    }

    /**
     * Reads AutoManager's stored list into pluginDataList and removes at most the first entry with
     * the fixed package name. The removal goes through the iterator, so it changes the list
     * AutoManager holds.
     */
    private void removeFordPlugin() {
        if (AutoManager.getInstance(getActivity()).getmAutoPluginDataList() != null) {
            pluginDataList = AutoManager.getInstance(getActivity()).getmAutoPluginDataList().getDataList();
            if (pluginDataList != null) {
                Iterator<AutoPluginData> iter = pluginDataList.iterator();
                while (iter.hasNext()) {
                    AutoPluginData plugin = iter.next();
                    if ("com.beltevel.myradio.ford".equals(plugin.getPackageName())) {
                        iter.remove();
                        break;
                    }
                }
            }
        }
    }

    /**
     * Caches a row's child views in the row's tag, so recycled rows skip findViewById.
     */
    class PluginViewHolder {
        RoundedNetworkImageView logoImage;
        Button autoOnButton;
        Button helpButton;
        ProgressBar progressBar;
        TextView titleText;
        TextView progressText;
        Button updateButton;
        FrameLayout progressLayout;
    }

    /**
     * Computes a whole percentage and writes it only to views whose tag equals apkUrl, because a
     * recycled row may now show another plugin. Adding 0.1 to the total keeps the division off
     * zero. For example, 512 of 1024 gives 512/1024.1*100 = 49.995, which truncates to 49. A total
     * of 0 with 0 downloaded gives 0.
     */
    private void updateDownloadProgress(String apkUrl, long downLoadedSize, long updateTotalSize) {
        if(downloadProgressBar!=null && downloadPercentText!=null) {
            if(!TextUtils.isEmpty(apkUrl)){
                int progress = (int)((double)downLoadedSize/(updateTotalSize+0.1)*100);
                if(apkUrl.equals(downloadPercentText.getTag())) {
                    downloadPercentText.setText(progress + "%");
                }
                if(apkUrl.equals(downloadProgressBar.getTag())) {
                    downloadProgressBar.setProgress(progress);
                }
            }
        }
    }

    /**
     * Makes the ListView call getView again for every visible row, which re-evaluates install,
     * update and download state for each row.
     */
    private void refreshList() {
        if (pluginAdapter != null) {
            pluginAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Runs on a successful or failed plugin list request. Any exception while storing or drawing
     * the result is printed, so a bad payload does not crash the screen.
     */
    private JsonResultCallback pluginDataCallback = new JsonResultCallback() {
        @Override
        public void onResult(Object data) {
            try {
                logger.info("request auto plugin data, success, data: {}", data);
                if (data != null) {
                    // The result is stored in AutoManager first, because removeFordPlugin and
                    // updateStartAutoLayout both read the list back from there.
                    AutoManager.getInstance(getActivity()).setmAutoPluginDataList((AutoPluginDataList) data);
                    removeFordPlugin();
                    refreshList();
                    // Shows the header for whichever plugin AutoManager reports as active.
                    updateStartAutoLayout(AutoManager.getInstance(getActivity()).getActivePlugin());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(int errorCode) {
            logger.info("request auto plugin data, error: {}", errorCode);
            ToastUtil.showToast(getActivity(), R.string.auto_plugin_data_list_request_fail, Toast.LENGTH_SHORT);
        }
    };

    /**
     * Does nothing when the fragment is detached. Earlier requests are cancelled first, so only
     * one list request per fragment is in flight.
     */
    private void requestPluginData() {
        logger.info("requestAutoPluginDataList");
        Activity activity = getActivity();
        if (activity != null) {
            cancelRequests();
            // The DAO is tagged with the logger name, the same tag cancelRequests uses, which lets
            // all of this fragment's requests be cancelled together.
            AutoDao autoDao = new AutoDao(getActivity(), logger.getName());
            autoDao.getAutoPluginDataList(pluginDataCallback);
        }
    }

    private void cancelRequests() {
        VolleyManager.getInstance(getActivity()).cancelAllRequest(logger.getName());
    }

    /**
     * The EventBus handler, called on the main thread. It reacts to two event types.
     * PluginParamEvent actions update the header or the list, and a fresh install also starts the
     * plugin's service. DownloadEvent types update progress or redraw the list.
     */
    public void onEventMainThread(final AbsPluginEvent originEvent) {
        logger.info("onEventMainThread :{}" + originEvent.toString());
        if (originEvent != null) {
            if (PluginParamEvent.class.isInstance(originEvent)) {
                PluginParamEvent event = (PluginParamEvent) originEvent;
                // Events without a package name are ignored for every action.
                if (!TextUtils.isEmpty(event.packageName)) {
                    if ("action.plugin.install_add".equals(event.installAction)) {
                        updateStartAutoLayout(event.packageName);
                        // A freshly installed plugin is started at once. launchPluginService skips
                        // the start if the plugin is already active.
                        launchPluginService(AutoPluginFragment.this, event.packageName);
                    } else if ("action.plugin.install_replace".equals(event.installAction)) {
                        // nothing to do when a plugin is replaced
                    } else if ("action.plugin.install_remove".equals(event.installAction)) {
                        updateStartAutoLayout(event.packageName);
                    } else if ("action.plugin.unlaunch".equals(event.installAction)) {
                        updateStartAutoLayout(event.packageName);
                    } else if ("auto.plugin.launched.ok".equals(event.installAction)) {
                        updateStartAutoLayout(event.packageName);
                    } else if ("auto.plugin.launched.failed".equals(event.installAction) ||
                            "auto.plugin.launched.bluetooth.failed".equals(event.installAction)) {
                        logger.info("auto.plugin.launched.failed");
                        refreshList();
                    }
                }
            } else if (DownloadEvent.class.isInstance(originEvent)) {
                DownloadEvent event = (DownloadEvent) originEvent;
                // Type 1 only moves the progress bar and returns without a full redraw, so rows
                // are not rebound on every progress tick. Types 0, 2 and 3 redraw the list. Any
                // other type is ignored.
                switch (event.mDownloadEventType) {
                    case 0:
                        refreshList();
                        break;
                    case 1:
                        String apkProgressUrl = event.mApkUrl;
                        // Progress counts only when the tracked progress bar belongs to this
                        // event's APK URL. Events for other downloads are dropped here.
                        if (downloadProgressBar != null && apkProgressUrl.equals(downloadProgressBar.getTag())) {
                            long downLoadedSize = event.mDownloadSize;
                            long updateTotalSize = event.mTotalSize;
                            updateDownloadProgress(apkProgressUrl, downLoadedSize, updateTotalSize);
                        }
                        return;
                    case 2:
                    case 3:
                        break;
                    default:
                        return;
                }
                refreshList();
            }
        }
    }

    /**
     * Rows come from pluginDataList. getItem returns null, so row data reaches click handlers
     * through button tags instead.
     */
    private BaseAdapter pluginAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return pluginDataList == null ? 0 : pluginDataList.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public int getViewTypeCount() {
            // Two view types keep the one specially laid out row out of the recycling pool used by
            // normal rows. bindCarLifeItem resizes that row's logo, and without this split a
            // resized view could be reused for an ordinary plugin.
            return 2;
        }

        @Override
        public int getItemViewType(int i) {
            AutoPluginData data = pluginDataList.get(i);
            // Type 1 is only for the entry whose name equals the fixed string also checked in
            // getView. Every other entry, including a null one, is type 0.
            return data != null && "CarLife".equals(data.getName()) ? 1 : 0;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {

            PluginViewHolder holder;
            // Inflates and caches child views only for new rows. A recycled row gets its holder
            // back from its tag.
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.item_auto_plugin, null);
                holder = new PluginViewHolder();
                holder.titleText = (TextView) convertView.findViewById(R.id.tv_title);
                holder.logoImage = (RoundedNetworkImageView) convertView.findViewById(R.id.image_auto_logo);
                holder.autoOnButton = (Button) convertView.findViewById(R.id.btn_auto_on);
                holder.helpButton = (Button) convertView.findViewById(R.id.btn_plugin_help);

                holder.updateButton = (Button) convertView.findViewById(R.id.btn_update_auto);
                holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressbar_auto_download_progress);
                holder.progressText = (TextView) convertView.findViewById(R.id.tv_progress);
                holder.progressLayout = (FrameLayout) convertView.findViewById(R.id.layout_progress);

                convertView.setTag(holder);
            } else {
                holder = (PluginViewHolder) convertView.getTag();
            }

            AutoPluginData pluginData = pluginDataList.get(i);
            if(pluginData != null) {
                if("CarLife".equals(pluginData.getName())) {
                    bindCarLifeItem(holder, pluginData);
                } else {
                    holder.titleText.setText(pluginData.getName());
                    holder.titleText.setVisibility(View.VISIBLE);
                    holder.logoImage.setImageUrl(pluginData.getLogo(), BitmapCache.getInstance(getActivity()).getImageLoader());
                    // The same listener serves all three buttons and tells them apart by view id.
                    // Each button's tag holds the row's plugin data.
                    holder.autoOnButton.setOnClickListener(itemClickListener);
                    holder.autoOnButton.setTag(pluginData);

                    holder.updateButton.setOnClickListener(itemClickListener);
                    holder.updateButton.setTag(pluginData);

                    holder.helpButton.setOnClickListener(itemClickListener);
                    holder.helpButton.setTag(pluginData);


                    // Tags link these views to the plugin's APK URL, and progress updates check
                    // that tag before writing.
                    holder.progressBar.setTag(pluginData.getApkUrl());
                    holder.progressText.setTag(pluginData.getApkUrl());

                    // setBackground only exists from API 16. Older devices fall back to a plain
                    // white background without rounded corners.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        PaintDrawable helpPaintDrawable = DrawableFactory.createRoundedDrawable(2.0F, "#ffffff");
                        holder.helpButton.setBackground(helpPaintDrawable);
                        holder.updateButton.setBackground(helpPaintDrawable);
                    } else {
                        holder.helpButton.setBackgroundColor(Color.WHITE);
                        holder.updateButton.setBackgroundColor(Color.WHITE);
                    }

                    // The branches are checked in order, and the first match decides which
                    // controls show. Available update, then installed but inactive, then
                    // downloading, then the rest. A download in progress overrides the update and
                    // installed cases, because each of them checks isDownloading. For example, an
                    // installed plugin that is active, not downloading and has no update fails the
                    // first three checks and lands in the last branch, where isInstalledAndActive
                    // is true.
                    if (AutoUtils.isAutoDataHasUpdate(getActivity(), pluginData) && !isDownloading(pluginData)) {
                        holder.updateButton.setVisibility(View.VISIBLE);
                        holder.progressLayout.setVisibility(View.GONE);
                        holder.autoOnButton.setVisibility(View.GONE);
                        // Returns early, so the help-button hiding at the end of getView is
                        // skipped for update rows.
                        return convertView;
                    } else if (!AutoManager.getInstance(getActivity()).checkPluginIsActive(pluginData.getPackageName())
                            && PackageUtils.isInstalled(getActivity(), pluginData.getPackageName()) && !isDownloading(pluginData)) {
                        holder.updateButton.setVisibility(View.GONE);
                        holder.progressLayout.setVisibility(View.GONE);
                        holder.autoOnButton.setVisibility(View.VISIBLE);
                        // Plugins that launch a service get an enabled button. Plugins that do not
                        // launch one only show a disabled installed label.
                        if (pluginData.isLaunchService()) {
                            holder.autoOnButton.setText(getString(R.string.auto_plugin_item_enable));
                            holder.autoOnButton.setEnabled(true);
                        } else {
                            holder.autoOnButton.setText(getString(R.string.auto_plugin_item_installed));
                            holder.autoOnButton.setEnabled(false);
                        }
                        logger.debug("had installed");
                    } else if (isDownloading(pluginData)) {
                        // Records this row's progress views as the ones download events update.
                        // Binding another downloading row replaces them.
                        downloadProgressBar = holder.progressBar;
                        downloadPercentText = holder.progressText;
                        holder.updateButton.setVisibility(View.GONE);
                        holder.autoOnButton.setVisibility(View.GONE);
                        holder.progressLayout.setVisibility(View.VISIBLE);
                        logger.debug("downloading");
                    } else {
                        holder.autoOnButton.setVisibility(View.VISIBLE);
                        holder.progressLayout.setVisibility(View.GONE);
                        holder.updateButton.setVisibility(View.GONE);
                        // An active plugin gets a disabled label. Otherwise the plugin is missing,
                        // and the enabled button offers to install it, or to install and enable it
                        // when it launches a service.
                        if (isInstalledAndActive(pluginData)) {
                            logger.debug("active");
                            holder.autoOnButton.setText(getString(pluginData.isLaunchService() ?
                                    R.string.auto_plugin_item_enabled : R.string.auto_plugin_item_installed));
                            holder.autoOnButton.setEnabled(false);

                        } else {
                            logger.debug("not install should download ");
                            holder.autoOnButton.setText(getString(pluginData.isLaunchService() ?
                                    R.string.auto_plugin_item_installandenable : R.string.auto_plugin_item_install));
                            holder.autoOnButton.setEnabled(true);
                        }
                    }
                }
            }

            holder.helpButton.setVisibility(View.GONE);

            return convertView;
        }

        // Binds the special row. The logo is sized to 70 by 45 dp, while setMargins takes raw
        // pixels. The title is hidden, and the button's own click handler either starts
        // CarLifeService when the fixed companion package is installed or asks AutoManager to
        // download a fixed APK. This row does not use itemClickListener or tags.
        private void bindCarLifeItem(PluginViewHolder holder, AutoPluginData pluginData) {
            if(holder != null && pluginData != null) {
                holder.helpButton.setVisibility(View.INVISIBLE);
                holder.progressLayout.setVisibility(View.GONE);
                holder.updateButton.setVisibility(View.GONE);
                holder.logoImage.setMaskColor(Color.WHITE);
                holder.logoImage.setImageResource(R.drawable.ic_carlife);
                holder.logoImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                LinearLayout.LayoutParams logoParams = (android.widget.LinearLayout.LayoutParams) holder.logoImage.getLayoutParams();
                logoParams.width = DpUtils.dpToPx(getActivity(), 70);
                logoParams.height = DpUtils.dpToPx(getActivity(), 45);
                logoParams.setMargins(14, 2, 2, 2);
                holder.logoImage.setLayoutParams(logoParams);

                holder.titleText.setText(R.string.carlife);
                holder.titleText.setVisibility(View.GONE);
                if(PackageUtils.isInstalled(getActivity(), "com.baidu.carlife")) {
                    holder.autoOnButton.setText(R.string.auto_plugin_item_enable);
                    holder.autoOnButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent carlifeService = new Intent(getActivity(), CarLifeService.class);
                            getActivity().startService(carlifeService);
                        }
                    });
                } else {
                    holder.autoOnButton.setText(R.string.auto_plugin_item_installandenable);
                    holder.autoOnButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            AutoManager.getInstance(getActivity()).ddApkByddManager("http://boscdn.bpc.baidu.com/operation-storage/CarLife_officialweb.apk");
                        }
                    });
                }
            }
        }

        // A plugin counts as downloading when its APK URL equals that of AutoManager's current
        // download. Null plugin data or no current download gives false.
        private boolean isDownloading(AutoPluginData pluginData) {
            AutoPluginData downloadingData = AutoManager.getInstance(getActivity()).getDownloadingAutoData();
            return pluginData != null && downloadingData != null && downloadingData.getApkUrl().equals(pluginData.getApkUrl());
        }

        private boolean isInstalledAndActive(AutoPluginData data) {
            return PackageUtils.isInstalled(getActivity(), data.getPackageName()) &&
                    AutoManager.getInstance(getActivity()).checkPluginIsActive(data.getPackageName());
        }


        private View.OnClickListener itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tag was set in getView for normal rows, so a null tag means no plugin is
                // attached and the click is ignored.
                AutoPluginData autoPluginData = (AutoPluginData)view.getTag();
                if(autoPluginData != null){
                    switch (view.getId()){
                        case R.id.btn_update_auto:
                            updatePlugin(autoPluginData);
                            break;
                        case R.id.btn_auto_on:
                            confirmAndInstall(autoPluginData);
                            break;
                        case R.id.btn_plugin_help:
                            // Help opens a web page only for the single fixed package name. For
                            // every other plugin the button does nothing.
                            if("com.beltevel.myradio.ford".equals(autoPluginData.getPackageName())) {
                                WebAcitvity.start(getActivity(),
                                        "http://m.radio.example/event/plugin/help-android.html",
                                        false, null, "", false);
                            }
                            break;
                    }
                }
            }
        };
    };

    /**
     * Does nothing when detached, when the plugin is already active, or, with a toast, while a
     * download runs. If another package is stored as selected, the user must confirm the switch in
     * a dialog. With no stored selection, or the same one, installPlugin runs straight away.
     */
    private void confirmAndInstall(final AutoPluginData pluginData) {
        final Context context = getActivity();
        if (null != context && null != pluginData) {
            if(AutoManager.getInstance(context).isDownloadRunning()) {
                ToastUtil.showToast(context, R.string.auto_plugin_operator_disable, Toast.LENGTH_SHORT);
                return;
            }
            final String newPackageName = pluginData.getPackageName();
            if(!AutoManager.getInstance(getActivity()).checkPluginIsActive(newPackageName)) {
                final String oldPackageName = AppPrefs.getSelectedAutoPackageName(getActivity());
                if (!TextUtils.isEmpty(oldPackageName)) {
                    if (!oldPackageName.equals(newPackageName)) {
                        // Closes any earlier dialog first, so confirmDialog only ever points at
                        // the dialog currently showing.
                        dismissDialog();
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setNegativeButton(R.string.cancel, null);
                        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                installPlugin(pluginData);
                            }
                        });
                        builder.setTitle(R.string.auto_plugin_dialog_content);
                        confirmDialog = builder.create();
                        confirmDialog.show();
                        return;
                    }
                }
                installPlugin(pluginData);
            }
        }
    }

    /**
     * Starts the service when the package is installed. Otherwise it needs both a network and
     * enough free space before it queues an APK download, and the redraw then shows the row's
     * progress state.
     */
    private void installPlugin(AutoPluginData pluginData) {
        String packageName = pluginData.getPackageName();
        if(PackageUtils.isInstalled(getActivity(), packageName)) {
            launchPluginService(AutoPluginFragment.this, packageName);
        } else if(!NetworkUtil.isNetworkAvailable(getActivity())) {
            ToastUtil.showToast(getActivity(), R.string.no_network, Toast.LENGTH_SHORT);
        } else if(DownloadUtils.hasEnoughSpace()) {
            fromUserAction = false;
            AutoManager.getInstance(getActivity()).addApkTask(pluginData);
            refreshList();
        } else {
            ToastUtil.showToast(getActivity(), R.string.auto_plugin_not_availabe_space_not_enough, Toast.LENGTH_SHORT);
        }
    }

    private void dismissDialog() {
        if(confirmDialog != null && confirmDialog.isShowing()) {
            confirmDialog.dismiss();
        }
    }

    /**
     * Unlike confirmAndInstall, this skips the active-plugin and selected-package checks. It still
     * refuses to queue the update without a network, while another download runs, or when space is
     * short.
     */
    private void updatePlugin(AutoPluginData pluginData) {
        final Context context = getActivity();
        if (null != context && null != pluginData) {
            if(!NetworkUtil.isNetworkAvailable(getActivity())) {
                ToastUtil.showToast(context, R.string.no_network, Toast.LENGTH_SHORT);
            } else if(AutoManager.getInstance(context).isDownloadRunning()) {
                ToastUtil.showToast(context, R.string.auto_plugin_operator_disable, Toast.LENGTH_SHORT);
            } else if(DownloadUtils.hasEnoughSpace()) {
                addUpdateTask(pluginData);
            } else {
                ToastUtil.showToast(getActivity(), R.string.auto_plugin_not_availabe_space_not_enough, Toast.LENGTH_SHORT);
            }
        }
    }

    private void addUpdateTask(AutoPluginData pluginData) {
        fromUserAction = true;
        AutoManager.getInstance(getActivity()).addApkTask(pluginData);
        refreshList();
    }

    /**
     * Shows the header for the first list entry whose package name equals activePlugin, and only
     * when AutoManager reports that package as active. An inactive package hides the header. When
     * no list is stored yet it returns before refreshList.
     */
    private void updateStartAutoLayout(String activePlugin) {
        logger.info("updateStartAutoPluginLayout: packageName-> {}", activePlugin);
        if(AutoManager.getInstance(getActivity()).checkPluginIsActive(activePlugin)) {
            AutoPluginDataList pluginList = AutoManager.getInstance(getActivity()).getmAutoPluginDataList();
            List<AutoPluginData> dataList = pluginList == null ? null : pluginList.getDataList();
            if(dataList == null){
                return;
            } else {
                for(AutoPluginData data :dataList) {
                    // When the active package is absent from the list, the header keeps whatever
                    // visibility and contents it had before.
                    if(data.getPackageName().equals(activePlugin)) {
                        startAutoLayout.setVisibility(View.VISIBLE);
                        startAutoTitle.setText(data.getName());
                        startAutoLogo.setImageUrl(data.getLogo(), BitmapCache.getInstance(getActivity()).getImageLoader());
                        break;
                    }
                }
            }
        } else {
            startAutoLayout.setVisibility(View.GONE);
        }
        refreshList();
    }

    /**
     * Starts AutoService with the package name as an extra, unless the plugin is already active.
     * It is static but needs a fragment that is still attached, because it does nothing without an
     * activity.
     */
    public static void launchPluginService(AutoPluginFragment autoManagerFragment, String packageName) {
        Context context = autoManagerFragment.getActivity();
        if (null != context) {
            if (AutoManager.getInstance(context).checkPluginIsActive(packageName)) {
                logger.info("{} had been Active", packageName);
            } else {
                Intent intent = new Intent(context, AutoService.class);
                intent.putExtra("packageName", packageName);
                context.startService(intent);
                Toast.makeText(context, R.string.plugin_is_launching, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Shows a new instance in the root container, with slide animations for both entering and
     * popping. Because it is on the back stack, the back button returns to the previous screen.
     * commitAllowingStateLoss lets the commit go ahead even after the activity has saved its
     * state.
     */
    public static void showAutoPluginPage(android.support.v4.app.FragmentManager fm) {
        AutoPluginFragment autoManagerFragment = new AutoPluginFragment();
        android.support.v4.app.FragmentTransaction ft = fm.beginTransaction();
        ft.setCustomAnimations(R.anim.push_left_in, R.anim.push_left_out, R.anim.push_right_in, R.anim.push_right_out);
        ft.replace(R.id.layout_root, autoManagerFragment);
        ft.addToBackStack((String) null);
        ft.commitAllowingStateLoss();
    }
}
