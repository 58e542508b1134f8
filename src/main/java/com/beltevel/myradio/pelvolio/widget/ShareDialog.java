/*
 * Builds a share-target picker and shows it on top of a second, non-cancelable dialog. The
 * constructor loads the default ShareEntry list, picks a layout by dialog type, binds a GridView
 * to the inner adapter and decides whether a configured top image is visible. show() and dismiss()
 * keep the two dialogs in step: the picker appears only after the lock dialog is up, and the lock
 * dialog closes only once the picker is gone. A grid tap reports the chosen entry's ShareType to
 * the OnShareListener, then closes both dialogs.
 */
package com.beltevel.myradio.pelvolio.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnDismissListener;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.beltevel.myradio.auto.R;
import com.beltevel.myradio.pelvolio.dao.model.FloatLayerData;
import com.beltevel.myradio.pelvolio.dao.model.ShareEntry;
import com.beltevel.myradio.pelvolio.dao.model.ShareEntry.ShareType;
import com.beltevel.myradio.pelvolio.home.HomeConfigManager;
import com.beltevel.myradio.pelvolio.util.BitmapCache;
import com.beltevel.myradio.pelvolio.util.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

public class ShareDialog {
	
	private Activity activity;
	private Dialog dialog;
	
	private NetworkImageView topImage;
	private View topImageLayout;
	
	private GridView gridView;
	private ShareAdapter adapter;
	private List<ShareEntry> shareEntries = new ArrayList<ShareEntry>();
	
	private OnShareListener shareListener;
	/**
	 * Types 1 and 3 use layout_share_dialog and are pinned full width at the bottom, type 2 uses
	 * layout_like_share_dialog; only types 1 and 2 can show the top image.
	 */
	private int dialogType = 1;
	/**
	 * Non-cancelable dialog shown beneath the picker; its lifetime is tied to the picker through
	 * show(), dismiss() and the cancel listener.
	 */
	private Dialog screenLockDialog;
	
	public interface OnShareListener {
		void onShareTypeSelected(ShareType shareType);
	}
	
	/**
	 * Extra listeners that the internal cancel and dismiss listeners forward to when they are
	 * non-null.
	 */
	private OnCancelListener userCancelListener = null;
	private OnDismissListener userDismissListener = null;

	public ShareDialog(Activity context, int type) {
		activity = context;
		dialogType = type;
		// Entries are loaded before the adapter is created, so the grid reads a filled list on
		// first layout without a data-set-changed notification.
		loadDefaultEntries();
		dialog = new Dialog(context, R.style.theme_setting_dialog);
		if (type == 1) {
			dialog.setContentView(R.layout.layout_share_dialog);
		} else if (type == 2) {
			dialog.setContentView(R.layout.layout_like_share_dialog);			
		} else if (type == 3) {
			dialog.setContentView(R.layout.layout_share_dialog);						
		}
		// The grid, cancel button and top image views are looked up in whichever layout was set
		// above, so each layout has to contain these ids.
		gridView = (GridView) dialog.findViewById(R.id.gridview_share);
		adapter = new ShareAdapter();
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(itemClickListener);

		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setOnCancelListener(cancelListener);
		dialog.setOnDismissListener(dismissListener);
		
		// Back presses do not cancel it on its own; it closes through dismiss() or when the picker
		// is canceled.
		screenLockDialog = new Dialog(context, R.style.theme_screen_lock);
		screenLockDialog.setCancelable(false);
		dialog.findViewById(R.id.btn_cancel).setOnClickListener(cancelButtonListener);
		
		topImage = (NetworkImageView) dialog.findViewById(R.id.img_top);
		topImageLayout = dialog.findViewById(R.id.layout_top_image);
		
		// For types 1 and 3 the window width becomes the screen width and the dialog is anchored
		// to the bottom; type 2 keeps the theme's sizing.
		if (type == 1 || type == 3) {
			WindowManager.LayoutParams params = dialog.getWindow().getAttributes();		
			params.width = DeviceInfo.getScreenWidth(activity);
			dialog.getWindow().setGravity(Gravity.BOTTOM);
			dialog.getWindow().setAttributes(params);
		}
		refreshTopImage();
	}
	
	private void refreshTopImage() {
		boolean isFloatLayerEnable = false;
		FloatLayerData floatLayerData = null;
		// Type 3 matches neither branch, so the flag stays false and the top image layout is
		// hidden.
		if (dialogType == 1) {
			isFloatLayerEnable = HomeConfigManager.getInstance(activity).isPlayerShareEnabled();
			floatLayerData = HomeConfigManager.getInstance(activity).getPlayerShareFloatLayer();
		} else if(dialogType == 2) {
			isFloatLayerEnable = HomeConfigManager.getInstance(activity).isPlayerLikeEnabled();
			floatLayerData = HomeConfigManager.getInstance(activity).getPlayerLikeFloatLayer();
		}
		// The image shows only when the flag is on, config data exists and its image URL is
		// non-empty; any missing piece hides the whole top layout.
		if (isFloatLayerEnable && floatLayerData != null
				&& !TextUtils.isEmpty(floatLayerData.getImg())) {
			topImageLayout.setVisibility(View.VISIBLE);
			topImage.setImageUrl(floatLayerData.getImg(), BitmapCache.getInstance(activity).getImageLoader());
		} else {
			topImageLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Each factory returns null for a null activity instead of constructing, so callers must
	 * null-check the result.
	 */
	public static ShareDialog createShareDialog(Activity context) {
		return context == null ? null : new ShareDialog(context, 1);
	}
	public static ShareDialog createWideShareDialog(Activity context) {
		return context == null ? null : new ShareDialog(context, 3);
	}
	
	public static ShareDialog createLikeShareDialog(Activity context) {
		return context == null ? null : new ShareDialog(context, 2);
	}
	
	private void loadDefaultEntries() {
		shareEntries.addAll(ShareEntry.getDefaultShareEntryList(activity));
	}
	
	/**
	 * The picker is shown only if the lock dialog actually came up; an exception from either show
	 * is printed and swallowed, leaving both dialogs as they were.
	 */
	public void show() {
		try {
			screenLockDialog.show();
			if (screenLockDialog.isShowing()) {
				dialog.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The lock dialog is dismissed only once the picker reports it is no longer showing, so the
	 * two close together.
	 */
	public void dismiss() {
		dialog.dismiss();
		if(!dialog.isShowing()) {
			screenLockDialog.dismiss();
		}
	}
	
	private View.OnClickListener cancelButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			dismiss();
		}
	};
	
	/**
	 * Runs on back press or outside touch; cancelling does not go through dismiss(), so the lock
	 * dialog is canceled here.
	 */
	private OnCancelListener cancelListener = new OnCancelListener() {
		
		@Override
		public void onCancel(DialogInterface arg0) {
			screenLockDialog.cancel();
			if (userCancelListener != null) {
				userCancelListener.onCancel(arg0);
			}
		}
	};
	
	/**
	 * Only forwards the event; the lock dialog is closed by dismiss() or the cancel listener.
	 */
	private OnDismissListener dismissListener = new OnDismissListener() {
		
		@Override
		public void onDismiss(DialogInterface arg0) {
			if (userDismissListener != null) {
				userDismissListener.onDismiss(arg0);
			}
		}
	};
	
	private OnItemClickListener itemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			// arg2 is the tapped position, checked against the entry list before indexing.
			if (arg2 < 0 || arg2 >= shareEntries.size()) {
				// 位置不在列表有效范围内时不回调，仅关闭对话框
			} else {
				ShareEntry shareEntry = shareEntries.get(arg2);
                if (shareListener != null) {
                	shareListener.onShareTypeSelected(shareEntry.getShareType());
                }
			}
			// Dismissal comes after the callback, so the listener runs while the picker is still
			// on screen.
			dismiss();
		}

	};
	
	public void setShareListener(OnShareListener listener) {
		this.shareListener = listener;
	}
	
	/**
	 * Reads the outer shareEntries list directly, so any later change to that list needs
	 * notifyDataSetChanged before the grid shows it.
	 */
	private class ShareAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		
		public ShareAdapter() {
			inflater = LayoutInflater.from(activity);
		}
		
		@Override
		public int getCount() {
			return shareEntries.size();
		}

		@Override
		public Object getItem(int position) {
			return shareEntries.get(position);
		}

		@Override
		public long getItemId(int arg0) {
			// Every item reports id 0; clicks are resolved by position instead.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A row is inflated only when no recycled view is passed in; its ViewHolder is stored
			// as the tag so recycled rows skip findViewById.
			if (convertView == null) {
				// Types 1 and 3 share the item_share row layout, type 2 uses item_like_share.
				if (dialogType == 1 || dialogType == 3) {
					convertView = inflater.inflate(R.layout.item_share, null);
				} else if (dialogType == 2) {
					convertView = inflater.inflate(R.layout.item_like_share, null);					
				}
				holder = new ViewHolder();
				holder.icon = (ImageView) convertView.findViewById(R.id.image_share_icon);
				holder.title = (TextView) convertView.findViewById(R.id.tv_share_title);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			ShareEntry shareEntry = shareEntries.get(position);
			holder.title.setText(shareEntry.getTitle());
			holder.icon.setImageResource(shareEntry.getIcon());
			// The icon carries its ShareEntry as a tag, overwritten each time the row is rebound.
			holder.icon.setTag(shareEntry);
			return convertView;
		}
		
		public class ViewHolder {
			ImageView icon;
			TextView title;
		}
	}
}
