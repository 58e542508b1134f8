/*
 * Exercises the home screen's browsing paths as a new user: the Recommend and All tabs, category
 * pages with paging and sub-categories, the order in which the back key closes things, and deep
 * links given as launch intents. Each test starts a fresh app after forgetting four singletons.
 * The private helpers at the end act as the user's hands. They tap tabs, grid tiles and banners,
 * pull and scroll lists, press back, and switch the network off and on. Most steps pump app time
 * afterwards, so posted work and fragment transactions finish before the next assertion.
 */
package com.beltevel.myradio.pelvolio.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.beltevel.myradio.AppRun;
import com.beltevel.myradio.auto.R;
import com.beltevel.myradio.pelvolio.dao.model.DataListItem;
import com.beltevel.myradio.pelvolio.mediaplayer.PlayerManager;
import com.beltevel.myradio.pelvolio.util.BitmapCache;
import com.beltevel.myradio.pelvolio.widget.FixedSpeedScroller;
import com.beltevel.myradio.user.UserManager;
import com.handmark.pulltorefresh.library.PullToRefreshPinnedSectionListView;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Home's browsing jobs: the Recommend and All tabs, category pages, the home shell's back key and deep links. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

	private HomeActivity home;

	@Before
	public void start() throws Exception {
		// These managers keep their state in singletons; forgetting them lets this start behave as
		// a first launch.
		for (Class<?> c : new Class<?>[] {UserManager.class, BitmapCache.class, PlayerManager.class, PlayItemManager.class}) {
			AppRun.forget(c);
		}
		home = (HomeActivity) AppRun.startApp(); // a new user: no subscriptions, so the All tab shows
		// a finger on the screen puts the window in touch mode (lists then select no row)
		ReflectionHelpers.callInstanceMethod(home.getWindow().getDecorView().getViewRootImpl(), "ensureTouchModeLocally",
				ReflectionHelpers.ClassParameter.from(boolean.class, true));
	}

	@Test
	public void recommendTabListsTheServersSectionsAndOpensARadio() {
		// tab(0) taps Recommend and returns the view of its page.
		View page = tab(0);
		List<String> texts = AppRun.texts(page);
		assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("For you", "Morning Briefing", "Symphony Hour")));
		ListView list = list(page, R.id.list);
		// header row, "For you", Morning Briefing, Symphony Hour, City Radio: only a section's last row shows the divider
		assertEquals(View.INVISIBLE, list.getChildAt(2).findViewById(R.id.divider).getVisibility());
		assertEquals(View.INVISIBLE, list.getChildAt(3).findViewById(R.id.divider).getVisibility());
		assertEquals(View.VISIBLE, list.getChildAt(4).findViewById(R.id.divider).getVisibility());
		// Position 3 counts the header row, so this tap opens Symphony Hour's page on top.
		list.performItemClick(null, 3, 3);
		assertTrue(AppRun.texts(top().getView()).contains("Symphony Hour"));
		// The page's player button brings up the full player.
		page.findViewById(R.id.img_player).performClick();
		AppRun.pump(1000);
		assertTrue(home.isPlayerVisible());
	}

	@Test
	public void recommendPullEndsItsSpinnerWhenTheLoadFails() {
		PullToRefreshPinnedSectionListView pull = (PullToRefreshPinnedSectionListView) tab(0).findViewById(R.id.list);
		// network(false) keeps the live NetworkInfo and then reports no network, so the pull's
		// load fails.
		network(false);
		pullDown(pull);
		// Item 0 of the wrapping HeaderViewListAdapter is the pull header. Its first child is the
		// spinner, whose height is back to 0 once the refresh has ended.
		View spinner = ((ViewGroup) ((HeaderViewListAdapter) pull.getRefreshableView().getAdapter()).getView(0, null, null)).getChildAt(0);
		assertEquals(0, spinner.getLayoutParams().height);
	}

	@Test
	public void allTabSwitchesBannersAndOpensEachKindOfItem() throws Exception {
		// For a new user the All tab is a HomeFragment child of the top page.
		View page = page(HomeFragment.class).getView();
		ViewPager pager = (ViewPager) page.findViewById(R.id.pager_banner);
		// The pager's private scroller field is read to check that the app put its
		// FixedSpeedScroller in place.
		assertTrue(ReflectionHelpers.getField(pager, "mScroller") instanceof FixedSpeedScroller);
		assertTrue(AppRun.texts(page).contains("Headlines")); // the first banner: Morning Briefing's category
		// Four seconds let the banner pager turn by itself once.
		AppRun.pump(4000);
		assertTrue(AppRun.texts(page).contains("Spring festival")); // switched by itself to the web page banner
		// Banners are found by the rtype of the item in each page's tag. In this data 4 opens a
		// web page, 0 a category and 1 an audio, as the checks after each tap show.
		banner(pager, "4").performClick();
		Intent web = shadowOf(home).getNextStartedActivity();
		assertTrue(web.getStringExtra("url").endsWith("/h5/spring.html"));
		banner(pager, "0").performClick();
		AppRun.pump(1000);
		assertTrue(AppRun.texts(top().getView()).contains("Morning Briefing"));
		back();
		AppRun.pump(4000); // the audio banner comes next
		banner(pager, "1").performClick();
		AppRun.pump(2000);
		assertTrue(home.isPlayerVisible());
		assertEquals(1000000803L, PlayItemManager.getInstance(home).getCurrentPlayItem().getAudioId());
		back();
		back();
		page.findViewById(R.id.img_search).performClick();
		AppRun.pump(500);
		WebView search = (WebView) top().getView().findViewById(R.id.web);
		// The search page is a WebView, and only the end of the last loaded URL is checked.
		assertTrue(shadowOf(search).getLastLoadedUrl().endsWith("/apph5/3.2/search.html"));
	}

	@Test
	public void categoryPagesToTheEndAndRetriesAFailedPage() {
		View page = category(2); // Talk: 11 radios, no sub-categories
		assertEquals("Talk", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
		ListView list = list(page, R.id.listViewRadioList);
		// The first page holds 10 of Talk's 11 radios; rows() leaves header and footer views out
		// of the count.
		assertEquals(10, rows(list));
		network(false);
		// With the network off, scrolling to the end asks for page 2 and fails, and the footer
		// shows the app's retry text.
		scrollToEnd(list);
		assertEquals("加载失败，点击重试", footer(list).getText().toString());
		network(true);
		// Tapping the footer retries page 2, which brings the eleventh radio.
		footer(list).performClick();
		AppRun.pump(1000);
		assertEquals(11, rows(list));
		// Adapter positions count the header rows too, so this reads a row from the second page.
		assertTrue(AppRun.texts(list.getAdapter().getView(11, null, list)).contains("Tech Chat")); // page 2's radio
		scrollToEnd(list);
		// A second scroll to the end finds no further page, and the footer says so.
		assertEquals("没有更多了", footer(list).getText().toString());
	}

	@Test
	public void subCategoriesReloadTheListAndAnEmptyOneSaysSo() {
		View page = category(0); // News: Headlines, Finance
		ListView list = list(page, R.id.listViewRadioList);
		assertTrue(AppRun.texts(list).contains("Morning Briefing"));
		// pickSubCategory opens the sub-category list and taps an entry by index; index 1 here is
		// Finance.
		pickSubCategory(page, 1);
		assertTrue(AppRun.texts(list).toString(), AppRun.texts(list).contains("Market Watch"));
		back();
		page = category(3); // All radios (-1): its sub-categories' radios, from typeradio/list
		assertTrue(AppRun.texts(page).contains("Market Watch"));
		pickSubCategory(page, 2);
		assertTrue(AppRun.texts(page).contains("Late Talk"));
		back();
		page = category(1); // Music: Pop, Classical, Folk (no radios)
		pickSubCategory(page, 2);
		// A sub-category with no radios shows the load-fail layout and its retry text instead of
		// an empty list.
		assertTrue(page.findViewById(R.id.layout_load_fail).isShown());
		assertTrue(AppRun.texts(page).contains("Load failed, tap to retry"));
	}

	@Test
	public void backKeyClosesGuidePlayerPageThenLeavesOnASecondPress() {
		View page = tab(0);
		assertTrue(guideShown()); // the Recommend guide, once
		back();
		assertFalse(guideShown());
		// Position 2 opens a radio's page. onLoadStart is called directly so the player comes up,
		// bringing its own guide once.
		list(page, R.id.list).performItemClick(null, 2, 2);
		home.onLoadStart();
		AppRun.pump(1000);
		assertTrue(guideShown()); // the player's guide, once
		// From here, back closes the guide, then the player, then the detail page. On the index,
		// one press toasts a tip and a second press starts home.
		back();
		assertTrue(home.isPlayerVisible());
		back();
		assertFalse(home.isPlayerVisible());
		assertTrue(top() instanceof RadioDetailFragment);
		back();
		assertTrue(top() instanceof HomeIndexFragment);
		back();
		assertEquals(home.getString(R.string.back_tips), ShadowToast.getTextOfLatestToast());
		back();
		// The second press leaves by starting an intent with the HOME category.
		assertTrue(shadowOf(home).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
		// Switching away from Recommend and back shows that its guide does not come again.
		tab(1);
		tab(0);
		assertFalse(guideShown());
	}

	@Test
	public void deepLinksPlayAnAudioOpenARadioAndAPage() {
		// launch_state 1 plays the audio named by KEY_MEDIA_ID, 2 opens a radio by id and resource
		// type, and 3 opens KEY_URL in a web activity.
		home = launch(new Intent().putExtra("launch_state", 1).putExtra("KEY_MEDIA_ID", "1000000102"));
		AppRun.pump(2000);
		assertTrue(home.isPlayerVisible());
		assertEquals("Briefing 2: Harbour fire", PlayItemManager.getInstance(home).getCurrentPlayItem().getAudioName());
		home = launch(new Intent().putExtra("launch_state", 2).putExtra("KEY_MEDIA_ID", "1200000000002")
				.putExtra("KEY_RESOURCE_TYPE", "3"));
		assertTrue(AppRun.texts(top().getView()).contains("Night Jazz"));
		home = launch(new Intent().putExtra("launch_state", 3).putExtra("KEY_URL", "http://m.radio.example/flow/"));
		assertEquals("http://m.radio.example/flow/", shadowOf(home).getNextStartedActivity().getStringExtra("url"));
	}

	// ---------------------------------------------------------------- the user's hands

	private HomeActivity launch(Intent intent) {
		// A second HomeActivity is built from the intent, aimed at HomeActivity, and set up
		// through create, start and resume.
		HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, intent.setClass(home, HomeActivity.class)).setup().get();
		AppRun.pump(1500);
		return activity;
	}

	private Fragment top() {
		// The fragment in the content container is the page now on top.
		return home.getSupportFragmentManager().findFragmentById(R.id.layout_content);
	}

	private Fragment page(Class<?> type) {
		// Tab pages are children of the top fragment; the method returns the first of the given
		// type, or null.
		for (Fragment f : top().getChildFragmentManager().getFragments()) {
			if (type.isInstance(f)) {
				return f;
			}
		}
		return null;
	}

	private View tab(int index) {
		View button = home.findViewById(HomeIndexFragment.radioIds[index]);
		// The button is set pressed before the click, as a finger would do.
		button.setPressed(true);
		button.performClick();
		AppRun.pump(1000);
		// Index 0 maps to RecommendFragment and 1 to HomeFragment; any other index throws from the
		// array.
		return page(new Class<?>[] {RecommendFragment.class, HomeFragment.class}[index]).getView();
	}

	/** Taps a tile of the All tab's category grid; returns the category page. */
	private View category(int tile) {
		ListView feed = list(page(HomeFragment.class).getView(), R.id.list);
		// The grid is one of the feed's attached children; each GridView found gets the tap at the
		// tile's position.
		for (int i = 0; i < feed.getChildCount(); i++) {
			if (feed.getChildAt(i) instanceof GridView) {
				((GridView) feed.getChildAt(i)).performItemClick(null, tile, tile);
			}
		}
		AppRun.pump(1500);
		return top().getView();
	}

	private void pickSubCategory(View page, int index) {
		page.findViewById(R.id.tv_second_category).performClick();
		AppRun.pump(1000);
		((ListView) page.findViewById(R.id.listViewSecondCategory)).performItemClick(null, index, index);
		AppRun.pump(1500);
	}

	static View banner(ViewPager pager, String rtype) {
		// Only the pages the pager holds as children are searched; each one carries its
		// DataListItem as its tag.
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (rtype.equals(((DataListItem) pager.getChildAt(i).getTag()).getRtype())) {
				return pager.getChildAt(i);
			}
		}
		throw new AssertionError("no banner of type " + rtype);
	}

	private static ListView list(View page, int id) {
		return ((PullToRefreshPinnedSectionListView) page.findViewById(id)).getRefreshableView();
	}

	private static int rows(ListView list) {
		// The count leaves out header and footer views, so only data rows are counted.
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private static TextView footer(ListView list) {
		// The last adapter item is the footer, and its first child is the status text.
		return (TextView) ((ViewGroup) ((HeaderViewListAdapter) list.getAdapter()).getView(list.getCount() - 1, null, null)).getChildAt(0);
	}

	private static void scrollToEnd(ListView list) {
		list.setSelection(list.getCount() - 2); // the last row (the footer takes no selection)
		AppRun.pump(1500);
	}

	private static void pullDown(View view) {
		// The four events run 50 ms apart: a down at y 10, then two moves and an up at y 400. That
		// is a 390-pixel drag down from the list's top.
		long t = SystemClock.uptimeMillis();
		int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
		for (int i = 0; i < actions.length; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, actions[i], 50, i == 0 ? 10 : 400, 0));
		}
		AppRun.pump(500);
	}

	private void back() {
		// After back, 800 ms are pumped so closing work and transactions finish.
		home.onBackPressed();
		AppRun.pump(800);
	}

	private boolean guideShown() {
		List<String> texts = AppRun.texts(home.getWindow().getDecorView());
		// The first text is Recommend's guide and the second the player's; either one showing
		// counts.
		return texts.contains("Pull down to refresh, tap Listen to play a radio") || texts.contains("Swipe the cards to switch radios");
	}

	/**
	 * This is the NetworkInfo saved when the network is switched off, and it is given back when
	 * the network is switched on again.
	 */
	private NetworkInfo connected;

	private void network(boolean on) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Switching off saves the current info and switching on reuses it. A call to network(true)
		// before any network(false) sets the active network to null.
		connected = on ? connected : cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(on ? connected : null);
	}
}
