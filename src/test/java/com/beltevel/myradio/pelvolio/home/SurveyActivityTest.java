/*
 * Builds the survey screen against the local server, ticks the first and fourth interest tiles and
 * taps the launch button. It then waits for Home to be started and checks that the server stored
 * the two tiles' ids for this user.
 */
package com.beltevel.myradio.pelvolio.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;

import com.beltevel.myradio.AppRun;
import com.beltevel.myradio.auto.R;
import com.beltevel.myradio.pelvolio.dao.model.SurveyEntry;
import com.beltevel.myradio.user.UserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SurveyActivityTest {

	@Test
	public void twoPickedInterestsArePostedThenHomeOpens() throws Exception {
		AppRun.startServer();
		SurveyActivity survey = Robolectric.buildActivity(SurveyActivity.class).setup().get();
		GridView grid = (GridView) survey.findViewById(R.id.gridview_survey);
		// With nothing ticked yet, the launch button must be disabled.
		assertFalse(survey.findViewById(R.id.btn_launch_radio).isEnabled());
		grid.getChildAt(0).findViewById(R.id.checkbox_survey_item).performClick();
		grid.getChildAt(3).findViewById(R.id.checkbox_survey_item).performClick();
		survey.findViewById(R.id.btn_launch_radio).performClick();

		Intent next = null;
		// Polls up to 50 times, pumping 100 ms each time, which is about five seconds of looper
		// time. The post and the start of Home happen asynchronously. If nothing starts, next
		// stays null and the assertion below fails.
		for (int i = 0; i < 50 && next == null; i++) {
			AppRun.pump(100);
			next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
		SurveyEntry first = (SurveyEntry) grid.getItemAtPosition(0);
		SurveyEntry fourth = (SurveyEntry) grid.getItemAtPosition(3);
		UserManager user = UserManager.getInstance(survey); // the server keeps interests per user, else per device
		// The key is "u:" plus the uid when one is set, otherwise "i:" plus the install id. For
		// example, an empty uid with install id 7 gives "i:7".
		String key = user.getUid(survey).isEmpty() ? "i:" + user.getInstallId(survey) : "u:" + user.getUid(survey);
		// The expected value is the ids of positions 0 and 3, in that order, joined by a comma
		// with no space.
		assertEquals(first.getId() + "," + fourth.getId(), AppRun.server.getInterests(key));
	}
}
