/*
 * Hosts five tab pages as child fragments and switches between them with a radio group. All pages
 * are added hidden when the view is created; switchToPage shows one and hidePage hides the
 * previous one, with currentIndex holding the shown page, or -1 before any. The first tab comes
 * from the subscription reply unless the user has already pressed a tab. It also shows an update
 * red dot on tab 0 or 1 once per calendar day until that tab is opened, and starts a version check
 * whose exit request stops the player.
 */
package com.beltevel.myradio.pelvolio.home;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.beltevel.myradio.auto.R;
import com.beltevel.myradio.pelvolio.dao.JsonResultCallback;
import com.beltevel.myradio.pelvolio.dao.MyRadioListDao;
import com.beltevel.myradio.pelvolio.dao.VolleyManager;
import com.beltevel.myradio.pelvolio.dao.model.MyRadioData;
import com.beltevel.myradio.pelvolio.mediaplayer.PlayerManager;
import com.beltevel.myradio.pelvolio.statistics.StatisticsManager;
import com.beltevel.myradio.pelvolio.util.AppPrefs;
import com.beltevel.myradio.pelvolio.util.ListUtils;
import com.beltevel.myradio.pelvolio.util.TimeUtils;
import com.beltevel.myradio.pelvolio.util.UpdateManager;
import com.readystatesoftware.viewbadger.BadgeView;

import java.util.ArrayList;
import java.util.Random;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HomeIndexFragment extends BackHandlerFragment implements RadioGroup.OnCheckedChangeListener {
	public static final String TAG = HomeIndexFragment.class.getSimpleName();
	private static final Logger LOGGER = LoggerFactory.getLogger(HomeIndexFragment.class);

	/**
	 * radioIds and viewIds follow page order, and showRedPoint picks the badge's view from viewIds
	 * by page index.
	 */
	public static final int[] radioIds = new int[] { R.id.radio_index_recommend, R.id.radio_index_all, R.id.radio_index_my_radio,
			R.id.radio_index_download, R.id.radio_index_manage };

	public static final int[] viewIds = new int[] { R.id.view_index_recommend, R.id.view_index_all, R.id.view_index_my_radio,
			R.id.view_index_download, R.id.view_index_manage };

	private RadioGroup radioGroup;
	private LinearLayout redPointTab;
	private View indexView;
	private BadgeView badgeView;

	private ArrayList<Fragment> pages = new ArrayList<Fragment>();
	/**
	 * -1 means no page is shown yet; showMyRadioTab and showAllTab act only while it is -1.
	 */
	private int currentIndex = -1;

	UpdateManager.UpdateListener stateListener = new UpdateManager.UpdateListener() {

		@Override
		public void onSkipped() {

		}

		@Override
		public void onForcedDismiss() {

		}

		@Override
		public void onCheckFailed() {

		}

		@Override
		public void onExitRequested() {
			// Only the exit request is acted on; the other outcomes leave the screen as it is.
			PlayerManager.getInstance(getActivity()).exit();
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		indexView = inflater.inflate(R.layout.fragment_home_index, null);

		radioGroup = (RadioGroup) indexView.findViewById(R.id.radiogroup_tab);
		redPointTab = (LinearLayout) indexView.findViewById(R.id.red_point_tab);

		// Pages are created only while the list is empty, so a recreated view reuses the same
		// fragment objects.
		if (pages.size() == 0) {
			pages.add(new RecommendFragment());
			pages.add(new HomeFragment());
			pages.add(new MyRadioFragment());
			pages.add(new OfflineRadioFragment());
			pages.add(new SettingFragment());
		}

		// Each page is added hidden, so nothing is visible until the first switchToPage.
		for (int i = 0; i < pages.size(); i++) {
			addPage(pages.get(i));
		}

		// 如果已经订阅了节目,则显示订阅界面,否则进入全部界面
		MyRadioListDao dao = new MyRadioListDao(getActivity(), TAG);
		// The first tab depends on the subscription list. A non-empty list opens tab 2; an empty
		// list or an error opens tab 1. A tab the user picked before the reply stays.
		dao.getMyRadioData(10, 1, new JsonResultCallback() {

			@Override
			public void onResult(Object result) {
				MyRadioData data = (MyRadioData) result;
				if (data != null && !ListUtils.isEmpty(data.getDataList())) {
					showMyRadioTab();
				} else {
					showAllTab();
				}
			}

			@Override
			public void onError(int errorCode) {
				showAllTab();
			}
		});

		radioGroup.setOnCheckedChangeListener(this);
		checkRedPoint();
		UpdateManager.getInstance(getActivity().getApplicationContext()).checkVersion(getActivity(), stateListener, false);
		return indexView;
	}

	private void showMyRadioTab() {
		if (currentIndex != -1) {
			return;
		}
		// switchToPage runs while currentIndex is still -1, so its same-index guard does not block
		// it; the field is updated right after.
		switchToPage(2);
		currentIndex = 2;
		reportTabEvent(2);
		// The programmatic check fires onCheckedChanged, but the button is not pressed, so that
		// handler ignores it.
		radioGroup.check(R.id.radio_index_my_radio);
	}

	private void showAllTab() {
		if (currentIndex != -1) {
			return;
		}
		switchToPage(1);
		currentIndex = 1;
		reportTabEvent(1);
		radioGroup.check(R.id.radio_index_all);
	}

	public int getCurrentIndex() {
		return currentIndex;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		radioGroup = null;
		indexView = null;
		// Cancels pending requests tagged with TAG, including the subscription request, so its
		// reply does not arrive after the view is gone.
		VolleyManager.getInstance(getActivity()).cancelAllRequest(TAG);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		RadioButton btn = (RadioButton) group.findViewById(checkedId);
		// isPressed tells user taps from radioGroup.check calls, which would otherwise switch the
		// page a second time.
		if (btn.isChecked() && btn.isPressed()) {
			// The index is the button's position among the group's children, so the children must
			// follow page order.
			int index = group.indexOfChild(group.findViewById(checkedId));
			if (index != currentIndex) {
				hidePage(currentIndex);
				switchToPage(index);
				reportTabEvent(index);
				currentIndex = index;
			}
		}
	}

	@Override
	public boolean handleBackPressed() {
		return false;
	}

	private void switchToPage(int index) {
		// Out-of-range indexes and the page already shown are ignored.
		if (index < 0 || index >= pages.size() || index == currentIndex) {
			return;
		}

		// No transaction is started once the activity is gone or finishing.
		if (getActivity() == null || getActivity().isFinishing()) {
			return;
		}
		Fragment fragment = pages.get(index);
		if (fragment != null) {
			FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
			transaction.show(fragment);
			transaction.commit();
			// onResume is called by hand because showing or hiding a fragment does not run its
			// lifecycle methods.
			fragment.onResume();
		}
		// Opening the tab with the dot records the click time and removes the dot, so
		// checkRedPoint does not show it again that day.
		if (redPointIndex == index) {
			recordRedPointClick();
			showRedPoint(index, false);
		}
	}

	private void hidePage(int index) {
		if (index < 0 || index >= pages.size()) {
			return;
		}

		Fragment fragment = pages.get(index);
		if (fragment != null) {
			FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
			transaction.hide(fragment);
			transaction.commit();
			fragment.onPause();
		}
	}

	private void reportTabEvent(int index) {
		if (index < 0 || index >= pages.size()) {
			return;
		}

		String pageId = "";
		if (index == 0) {
			pageId = "200005";
		} else if (index == 1) {
			pageId = "200004";
		} else if (index == 2) {
			pageId = "200001";
		} else if (index == 3) {
			pageId = "200007";
		}

		StatisticsManager.getInstance(getActivity()).sendEventWithCode(getActivity(), pageId);
	}

	private void addPage(Fragment fragment) {
		if (fragment != null) {
			try {
				FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
				transaction.add(R.id.layout_index_page, fragment);
				transaction.hide(fragment);
				transaction.commit();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 检查是否显示升级红点，一天一次
	 */
	private void checkRedPoint() {
		// Both times are formatted to year/month/day, so the dot appears whenever the last click
		// fell on a different date than today.
		String now = TimeUtils.formatNow("yyyy/MM/dd");
		long last_timestamp = AppPrefs.getRedPointClickedTime(getActivity());
		String last = TimeUtils.formatTime(last_timestamp, "yyyy/MM/dd");
		if (!now.equals(last)) {
			showRedPoint(randomRedPointIndex(), true);
		}
	}

	private int randomRedPointIndex() {
		Random r = new Random();
		// nextInt(2) returns 0 or 1, so the dot lands on the first or the second tab.
		return r.nextInt(2);
	}

	/**
	 * Tab index that carries the dot, or -1 when there is none; switchToPage compares against it.
	 */
	private int redPointIndex = -1;

	private void showRedPoint(int index, boolean needShow) {
		LOGGER.info("show red point, index = {}", index);
		if (index >= 0 && index < pages.size()) {
			View view = indexView.findViewById(viewIds[index]);
			if (needShow) {
				if (view != null) {
					// A new BadgeView is made on each show, and hide affects only the most recent
					// one.
					badgeView = new BadgeView(getActivity(), view);
					int width_height = getActivity().getResources().getDimensionPixelSize(R.dimen.update_red_point_height);
					badgeView.setWidth(width_height);
					badgeView.setHeight(width_height);
					int margin_top = getActivity().getResources().getDimensionPixelSize(R.dimen.margin_top_rigth_update_red_point);
					badgeView.setBadgeMargin(margin_top);
					badgeView.setBackgroundResource(R.drawable.ic_update_dot);
					badgeView.show();
					redPointIndex = index;
				}
			} else {
				if (badgeView != null) {
					badgeView.hide();
				}
				// Reset even when no badge exists, so switchToPage records at most one click per
				// shown dot.
				redPointIndex = -1;
			}
		}
	}

	private void recordRedPointClick() {
		AppPrefs.setRedPointClickedTime(getActivity(), System.currentTimeMillis());
	}
}
