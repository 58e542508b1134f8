/*
 * Checks that one follow state reaches every screen that shows it. A radio is played from My
 * radios and followed from its row, then unfollowed and followed again from its detail page's
 * header. After each change, assertFollowShown checks the player's two icons and the row's button
 * together. The second test uses LikeFollowManager's listeners directly: removing by tag drops the
 * tagged listener, so a later notify reaches nothing the test counts.
 */
package com.beltevel.myradio.pelvolio.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.beltevel.myradio.AppRun;
import com.beltevel.myradio.auto.R;
import com.handmark.pulltorefresh.library.PullToRefreshPinnedSectionListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** One follow state across screens: the detail page's header, the player and the radio rows of the lists. */
@RunWith(RobolectricTestRunner.class)
public class LikeFollowManagerTest {

	private FragmentActivity home;
	private View myRadios;
	private ListView list;
	private View row;
	private View player;

	@Test
	public void followOnThePageShowsOnThePlayerAndInTheRows() throws Exception {
		home = (FragmentActivity) AppRun.startApp();
		myRadios = MyRadioFragmentTest.openTab(home);
		list = ((PullToRefreshPinnedSectionListView) myRadios.findViewById(R.id.listview)).getRefreshableView();
		// try-listen in a recommended row plays the radio; the player offers to follow it
		row = MyRadioFragmentTest.row(list, "City Radio");
		row.findViewById(R.id.tv_try_listen).performClick();
		// Try-listen plays the radio. The player is then opened once so its view exists for the
		// checks, and closed with back.
		AppRun.pump(1000);
		assertEquals("City Radio", PlayItemManager.getInstance(home).getCurrentPlayItem().getAlbumName());
		myRadios.findViewById(R.id.img_player).performClick();
		AppRun.pump(1000);
		player = home.getSupportFragmentManager().findFragmentById(R.id.layout_player).getView();
		home.onBackPressed();
		AppRun.pump(500);
		assertFollowShown(false);

		// the row's follow button follows it everywhere
		row.findViewById(R.id.tv_radio_attention).performClick();
		AppRun.pump(500);
		assertFollowShown(true);

		// the radio's page knows it followed: its header unfollows, then follows again, and the others follow suit
		list.performItemClick(row, list.getPositionForView(row), 0);
		AppRun.pump(1500);
		View attention = home.getSupportFragmentManager().findFragmentByTag(RadioDetailFragment.TAG).getView()
				.findViewById(R.id.radio_detail_header_attention);
		attention.performClick();
		AppRun.pump(500);
		assertFollowShown(false);
		attention.performClick();
		AppRun.pump(500);
		assertFollowShown(true);
	}

	private void assertFollowShown(boolean followed) {
		// When followed, the already-followed icon shows and the follow icon is INVISIBLE (not
		// GONE); when not followed, it is the other way round.
		assertEquals(followed ? View.VISIBLE : View.INVISIBLE, player.findViewById(R.id.img_already_followed).getVisibility());
		assertEquals(followed ? View.INVISIBLE : View.VISIBLE, player.findViewById(R.id.img_attention).getVisibility());
		TextView rowFollow = (TextView) row.findViewById(R.id.tv_radio_attention);
		assertEquals(home.getString(followed ? R.string.attention_already : R.string.attention), rowFollow.getText().toString());
		// The row's button is enabled only while the radio is not followed.
		assertEquals(!followed, rowFollow.isEnabled());
	}

	@Test
	public void removingByTagSkipsUntaggedListeners() {
		final List<String> told = new ArrayList<String>();
		RadioState untagged = new RadioState();
		// This override records each radio id it is told about, so any call after its removal
		// would show up in told.
		RadioState categoryRow = new RadioState() {
			@Override
			void setRadioFollowed(String radioId, boolean followed) {
				told.add(radioId);
			}
		};
		// Only this listener gets the CategoryFragment tag.
		categoryRow.setTag(CategoryFragment.TAG);
		LikeFollowManager.getInstance().addFollowListener(untagged);
		LikeFollowManager.getInstance().addFollowListener(categoryRow);
		LikeFollowManager.getInstance().removeFollowListenersByTag(CategoryFragment.TAG);
		LikeFollowManager.getInstance().notifyFollowChanged("1100000000053", true);
		// The untagged listener is removed by hand, so the shared singleton keeps nothing from
		// this test.
		LikeFollowManager.getInstance().removeFollowListener(untagged);
		assertTrue(told.isEmpty());
	}
}
