/*
 * Shows recent playback history in a list, lets the user replay an entry and clears all history
 * after a confirmation. The list is loaded once from the history database in onCreate and held in
 * historyItems, which the adapter, the item click handler and the clear dialog all read or change.
 * The fragment registers with the player in onCreate and unregisters in onDestroy, so a change of
 * playing item redraws the rows. curPlayingView remembers the now-playing flag that is shown, so a
 * click can hide it before showing the new one.
 */
package com.beltevel.myradio.pelvolio.home;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.beltevel.myradio.auto.R;
import com.beltevel.myradio.pelvolio.history.HistoryDbManager;
import com.beltevel.myradio.pelvolio.history.HistoryItem;
import com.beltevel.myradio.pelvolio.mediaplayer.PlayItem;
import com.beltevel.myradio.pelvolio.mediaplayer.PlayerManager;
import com.beltevel.myradio.pelvolio.statistics.StatisticsManager;
import com.beltevel.myradio.pelvolio.util.ListUtils;
import com.beltevel.myradio.pelvolio.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class HistoryFragment extends Fragment {

    public static final String TAG = HistoryFragment.class.getSimpleName();

    private ListView listView;
    private TextView clearView;
    private TextView closeView;
    private TextView noHistoryView;

    private AlertDialog dialog;
    /**
     * Flag view of the row last marked as playing, set by getView and by item clicks so that the
     * old flag can be hidden when another row is chosen.
     */
    private View curPlayingView;

    /**
     * Replaced in onCreate by the database result. The clear dialog empties it in place, and the
     * adapter reads it by position.
     */
    private List<HistoryItem> historyItems = new ArrayList<HistoryItem>();

    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Buttons are told apart by id. Close goes through the activity's back handling rather
            // than removing the fragment directly.
            if(v.getId() == clearView.getId()){
                showClearDialog();
            }else if(v.getId() == closeView.getId()){
                getActivity().onBackPressed();
            }
        }
    };

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The size check skips clicks once the list has been cleared.
            if(historyItems.size() > 0){
                PlayerManager.getInstance(getActivity()).playHistory(historyItems.get(position));

                //media统计回调
                StatisticsManager.getInstance(getActivity()).sendRadioAudioEvent("300024",
                        "200006", historyItems.get(position).getRadioId(),
                        historyItems.get(position).getAudioId());

                if(curPlayingView != null){
                    curPlayingView.setVisibility(View.INVISIBLE);
                }

                // Moves the now-playing mark onto the clicked row at once instead of waiting for
                // the player callback to redraw.
                View flagView = view.findViewById(R.id.view_cur_playing);
                flagView.setVisibility(View.VISIBLE);

                curPlayingView = flagView;
            }
        }
    };

    private BaseAdapter adapter = new BaseAdapter() {

        @Override
        public int getCount() {
            return historyItems.size();
        }
        @Override
        public Object getItem(int position) {
            return null;
        }
        @Override
        public long getItemId(int position) {
            return 0;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row is inflated only when no recycled row is passed in. Its views are cached
            // in a ViewHolder stored as the tag, so recycled rows skip findViewById.
            if(convertView == null){
                convertView = getActivity().getLayoutInflater().inflate(R.layout.item_history, null);
                holder = new ViewHolder();

                holder.titleView = (TextView)convertView.findViewById(R.id.tv_title);
                holder.subTitleView = (TextView)convertView.findViewById(R.id.tv_sub_title);
                holder.flagView = (View)convertView.findViewById(R.id.view_cur_playing);

                convertView.setTag(holder);
            }else{
                holder = (ViewHolder)convertView.getTag();
            }
            HistoryItem item = historyItems.get(position);
            // The title is the order number formatted with the order_num pattern, followed by the
            // audio title.
            holder.titleView.setText(String.format(getString(R.string.order_num), item.getOrderNum())
                    + item.getAudioTitle());
            holder.subTitleView.setText(getString(R.string.from) + item.getRadioTitle());
            PlayItem playItem = PlayItemManager.getInstance(getActivity()).getCurrentPlayItem();
            // A row counts as playing when its audio id string equals the current item's audio id
            // as text, so "42" matches 42. An empty id never matches.
            if(playItem != null && !StringUtils.isEmpty(item.getAudioId())
                    && item.getAudioId().equals(String.valueOf(playItem.getAudioId()))){
                holder.flagView.setVisibility(View.VISIBLE);
                // Remembers the marked row's flag so that a later click can hide it.
                curPlayingView = holder.flagView;
            }else{
                holder.flagView.setVisibility(View.INVISIBLE);
            }
            return convertView;
        }
    };

    PlayerManager.OnPlayingItemChangedListener
            playerListener = new PlayerManager.OnPlayingItemChangedListener() {

        @Override
        public void onPlayingItemChanged() {
            // Redraws all rows so getView decides again which row carries the playing flag.
            adapter.notifyDataSetChanged();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        historyItems = HistoryDbManager.getInstance(getActivity()).getRecentHistory();

        reportPageView();

        // Registered here and removed in onDestroy, so the listener lives as long as the fragment
        // and not only its view.
        PlayerManager.getInstance(getActivity()).addPlayingItemListener(playerListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Dismisses a clear dialog that is still open, so it does not outlive the fragment.
        dismissDialog();
        PlayerManager.getInstance(getActivity()).removePlayingItemListener(playerListener);
    }

    //report page view
    private void reportPageView(){
        //media页面统计回调
        StatisticsManager.getInstance(getActivity()).sendEventWithCode(getActivity(),
                "200006");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_history, null);
        listView = (ListView)view.findViewById(R.id.listView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);

        clearView = (TextView)view.findViewById(R.id.tv_clear);
        clearView.setOnClickListener(clickListener);

        closeView = (TextView)view.findViewById(R.id.tv_close);
        closeView.setOnClickListener(clickListener);

        noHistoryView = (TextView)view.findViewById(R.id.tv_no_history);
        noHistoryView.setOnClickListener(clickListener);

        // Sets the clear button and the empty message for the list loaded in onCreate.
        updateEmptyState();

        return view;
    }

    private void updateEmptyState(){
        // An empty list disables clearing and shows the no-history message; otherwise clearing is
        // enabled and the message is removed from layout.
        if(ListUtils.isEmpty(historyItems)){
            clearView.setEnabled(false);

            noHistoryView.setVisibility(View.VISIBLE);
        }else{
            clearView.setEnabled(true);

            noHistoryView.setVisibility(View.GONE);
        }
    }

    private void showClearDialog(){
        // Closes any earlier dialog first, so only one is shown and the field refers to it.
        dismissDialog();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setNegativeButton(R.string.cancel, null);
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The database is cleared first and then the in-memory list, so the screen matches
                // stored state. updateEmptyState then disables clear and shows the empty message.
                HistoryDbManager.getInstance(getActivity()).clearAll();
                historyItems.clear();
                updateEmptyState();

                adapter.notifyDataSetChanged();

                //media统计回调
                StatisticsManager.getInstance(getActivity()).sendEventWithPage("300005",
                        "200006");
            }
        });
        builder.setTitle(R.string.clear_all_history_or_not);
        dialog = builder.create();
        dialog.show();
    }

    private void dismissDialog(){
        if(dialog != null && dialog.isShowing()){
            dialog.dismiss();
        }
    }

    class ViewHolder{
        TextView titleView;
        TextView subTitleView;
        View flagView;
    }
}
