/*
 * Builds and binds one list row for a radio (cover, name, tag, description, a follow button and a
 * try-listen button), reusing a recycled row view through a holder kept in the view's tag. The
 * constructor inflates or reuses the view and then binds the item. Both buttons share one click
 * listener that routes to handleClick, which either sends a follow request and updates the row at
 * once, or starts playback, sends a statistics event and runs a fly animation. Follow state is
 * shared through LikeFollowManager, and a listener attached to each holder repaints the button
 * when any row changes the same radio.
 */
package com.beltevel.myradio.pelvolio.home;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.NetworkImageView;
import com.beltevel.myradio.auto.R;
import com.beltevel.myradio.pelvolio.dao.JsonResultCallback;
import com.beltevel.myradio.pelvolio.dao.UserDao;
import com.beltevel.myradio.pelvolio.dao.model.AudioInfo;
import com.beltevel.myradio.pelvolio.dao.model.AudioListItem;
import com.beltevel.myradio.pelvolio.dao.model.DataListItem;
import com.beltevel.myradio.pelvolio.mediaplayer.PlayerManager;
import com.beltevel.myradio.pelvolio.statistics.StatisticsManager;
import com.beltevel.myradio.pelvolio.util.BitmapCache;
import com.beltevel.myradio.pelvolio.util.BitmapCache2;
import com.beltevel.myradio.pelvolio.util.DrawableFactory;
import com.beltevel.myradio.pelvolio.util.ListUtils;
import com.beltevel.myradio.pelvolio.util.NetworkUtil;
import com.beltevel.myradio.pelvolio.util.StringUtils;
import com.beltevel.myradio.pelvolio.util.ToastUtil;
import com.beltevel.myradio.pelvolio.util.UrlUtil;
import com.beltevel.myradio.pelvolio.widget.FlyAnimationHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RadioItemView {

	private static final Logger LOG = LoggerFactory.getLogger(RadioItemView.class);

	private Context context;
	private DataListItem data;
	private View itemView;
	private View animEndView;
	private FlyAnimationHelper playAnimView;
	private String pageCode;
	/**
	 * Shared with FollowStateListener, which writes into holder.attentionView when a follow
	 * notification matches this row's radio.
	 */
	ViewHolder holder;
	private String listenerTag;

	/**
	 * Shows the divider by default.
	 */
	public RadioItemView(Context context, View convertView, DataListItem data,
			String pageCode, View animEndView, FlyAnimationHelper playAnimView, String listenerTag) {
		this(context, convertView, data, pageCode, animEndView, playAnimView,
				true, listenerTag);
	}

	/**
	 * Uses an empty listener tag.
	 */
	public RadioItemView(Context context, View convertView, DataListItem data,
			String pageCode, View animEndView, FlyAnimationHelper playAnimView,
			boolean showDivider) {
		this(context, convertView, data, pageCode, animEndView, playAnimView,
				showDivider, "");
	}

	public RadioItemView(Context context, View convertView, DataListItem data,
			String pageCode, View animEndView, FlyAnimationHelper playAnimView,
			boolean showDivider, String listenerTag) {
		this.context = context;
		this.pageCode = pageCode;
		this.data = data;
		this.listenerTag = listenerTag;
		// A new row is inflated without a parent and its holder is stored as the view tag, so a
		// recycled row skips the findViewById lookups. A reused view must carry a ViewHolder tag
		// set here, or the cast fails.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_my_radio_try_listen, null);
			holder.picView = (NetworkImageView) convertView
					.findViewById(R.id.img_raido_pic);
			holder.titleView = (TextView) convertView
					.findViewById(R.id.tv_radio_title);
			holder.categoryView = (TextView) convertView
					.findViewById(R.id.tv_category);
			holder.audioTitleView = (TextView) convertView
					.findViewById(R.id.tv_audio_title);
			holder.attentionView = (TextView) convertView
					.findViewById(R.id.tv_radio_attention);

			holder.tryListenView = (TextView) convertView
					.findViewById(R.id.tv_try_listen);
			holder.dividerView = convertView.findViewById(R.id.divider);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// bindData reads the context and listenerTag fields, so those must be assigned before this
		// call.
		bindData(holder, data, showDivider);
		this.itemView = convertView;
		this.animEndView = animEndView;
		this.playAnimView = playAnimView;
	}

	public View getItemView() {
		return itemView;
	}

	/**
	 * followStateListener is kept so that rebinding a recycled row can unregister the listener
	 * from its previous binding.
	 */
	class ViewHolder {

		NetworkImageView picView;
		TextView titleView;
		TextView categoryView;
		TextView audioTitleView;
		TextView attentionView;
		TextView tryListenView;
		View dividerView;
		FollowStateListener followStateListener;
	}

	private void bindData(ViewHolder holder, DataListItem item,
			boolean showDivider) {
		// On null input the row keeps whatever it showed before.
		if (holder == null || item == null) {
			return;
		}
		// Requests the 100x100 variant of the cover image.
		String url = UrlUtil.replaceUrlSuffix("/100_100", item.getPic());

		holder.picView.setErrorImageResId(R.drawable.ic_default_100_100);
		// The default image is set first so a recycled row does not show the previous radio's
		// cover while the new one loads.
		holder.picView.setImageBitmap(BitmapCache2.getInstance().getBitmap(
				R.drawable.ic_default_100_100, context));
		holder.picView.setImageUrl(url, BitmapCache.getInstance(context)
				.getImageLoader());

		holder.titleView.setText(item.getRname());
		if (StringUtils.isEmpty(item.getTag())) {
			holder.categoryView.setVisibility(View.GONE);
		} else {
			holder.categoryView.setVisibility(View.VISIBLE);
		}
		// The text is set even when the view is hidden.
		holder.categoryView.setText(item.getTag());
		holder.categoryView.setBackgroundDrawable(DrawableFactory
				.createRoundedDrawable(context.getResources().getDimension(
						R.dimen.round_corner_small_radius), item.getColor()));
		holder.audioTitleView.setText(item.getRadioDesc());
		// Both buttons carry the item so handleClick can read it back from the clicked view.
		holder.attentionView.setTag(item);
		holder.tryListenView.setTag(item);

		holder.attentionView.setOnClickListener(clickListener);
		holder.tryListenView.setOnClickListener(clickListener);
		boolean followed = false;
		// Shared state wins over the item's own flag. For example, an item that reports isFollowed
		// 0 for a radio the user followed earlier in the session still shows as followed. The
		// item's flag (1 means followed) is stored only when no shared state exists yet.
		if (LikeFollowManager.getInstance().hasFollowState(
				String.valueOf(item.getRid()))) {
			followed = LikeFollowManager.getInstance().isFollowed(
					String.valueOf(item.getRid()));
		} else {
			followed = item.getIsFollowed() == 1;
			LikeFollowManager.getInstance().setFollowed(
					String.valueOf(item.getRid()), followed);
		}
		if (followed) {
			holder.attentionView.setText(R.string.attention_already);
			holder.attentionView.setEnabled(false);
		} else {
			holder.attentionView.setText(R.string.attention);
			holder.attentionView.setEnabled(true);
		}
		// Without this removal, the old listener would still match the previous radio and write
		// into this reused holder's button, and listeners would pile up in the manager.
		LikeFollowManager.getInstance().removeFollowListener(
				holder.followStateListener);
		holder.followStateListener = new FollowStateListener();
		holder.followStateListener.setTag(listenerTag);
		LikeFollowManager.getInstance().addFollowListener(
				holder.followStateListener);

		if (showDivider) {
			holder.dividerView.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE keeps the divider's space so row heights stay equal.
			holder.dividerView.setVisibility(View.INVISIBLE);
		}
	}

	private OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Uses the context given at construction.
			handleClick(context, v);
		}
	};

	/**
	 * Dispatches on the clicked view's id. A view whose tag is null is ignored. The network check
	 * uses the field context, while the request and toast use the parameter.
	 */
	public void handleClick(Context context, View v) {
		DataListItem tag = (DataListItem) v.getTag();
		if (tag != null) {
			if (v.getId() == R.id.tv_radio_attention) {
				if (!NetworkUtil.isNetworkAvailable(this.context)) {
					ToastUtil.showToast(this.context, R.string.no_network,
							Toast.LENGTH_SHORT);
				} else {
					final String radioId = String.valueOf(tag.getRid());
					UserDao attentionDao = new UserDao(context, "RadioItemView"); // 关注
					attentionDao.followRadio(radioId, "", pageCode,
							new JsonResultCallback() {

								@Override
								public void onResult(Object obj) {
									LOG.info("follow success!");
								}

								@Override
								public void onError(int errorCode) {
									LOG.info("follow error!");
									LikeFollowManager.getInstance().setFollowed(radioId, false);
									LikeFollowManager.getInstance().notifyFollowChanged(
											radioId, false);
								}
							});
					// The follow is applied locally before the request answers: toast, disabled
					// button and shared state all change now, and onError sets the shared state
					// back to not followed on failure.
					ToastUtil.showToast(context,
							R.string.attention_already_tips,
							Toast.LENGTH_SHORT);

					LikeFollowManager.getInstance().setFollowed(radioId, true);
					v.setEnabled(false);
					((TextView) v).setText(R.string.attention_already);
					LikeFollowManager.getInstance().notifyFollowChanged(
							radioId, true);
				}
			} else if (v.getId() == R.id.tv_try_listen) { // 试听
				// Only the first audio entry is read, and only for the statistics event. An empty
				// list or a null first entry gives an empty audio id.
				AudioInfo audioInfo = null;
				if (!ListUtils.isEmpty(tag.getAudioList())) {
					AudioListItem outerAudioItem = (AudioListItem) tag.getAudioList().get(0);
					audioInfo = outerAudioItem != null ? outerAudioItem
							.getAudioInfo() : null;
				}
				// Playback is given the whole item whether or not an audio entry was found.
				PlayerManager.getInstance(context).playDataItem(tag);
				String audioid = "";
				if (audioInfo != null) {
					audioid = audioInfo.getAudioId() + "";
				}
				StatisticsManager.getInstance(context).sendRadioAudioEvent(
						"300010", this.pageCode,
						tag.getRid() + "", audioid);
				// The animation runs only when both the helper and its target view were supplied.
				if (playAnimView != null && animEndView != null) {
					playAnimView.flyToTarget(v, animEndView);
				}
			}
		}
	}

	/**
	 * Receives follow changes for every radio and repaints this row's button only when the radio
	 * id equals the bound item's rid.
	 */
	class FollowStateListener extends RadioState {

		@Override
		void setRadioFollowed(String radioId, boolean isFollowed) {
			// An empty id or an unbound row leaves the button unchanged.
			if (TextUtils.isEmpty(radioId) || data == null) {
				return;
			}
			if (radioId.equals(String.valueOf(data.getRid()))) {
				if (isFollowed) {
					holder.attentionView.setText(R.string.attention_already);
					holder.attentionView.setEnabled(false);
				} else {
					holder.attentionView.setText(R.string.attention);
					holder.attentionView.setEnabled(true);
				}
			}
		}

	}

}
