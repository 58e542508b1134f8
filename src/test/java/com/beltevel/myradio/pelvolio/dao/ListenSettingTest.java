package com.beltevel.myradio.pelvolio.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ListenSettingTest {

	@Test
	public void switchesStartAsDefaultsAndKeepWhatIsSet() {
		Context context = RuntimeEnvironment.getApplication();
		assertTrue(ListenSetting.isPushOn(context));
		assertFalse(ListenSetting.is3gOfflineOn(context));
		final int[] changes = {0};
		ListenSetting.setOnUserInfoChangedListener(() -> changes[0]++);
		ListenSetting.set3gOfflineStatus(context, true);
		ListenSetting.setPushStatus(context, false);
		assertTrue(ListenSetting.is3gOfflineOn(context));
		assertFalse(ListenSetting.isPushOn(context));
		// the push switch is the one setter that does not notify
		assertEquals(1, changes[0]);
		ListenSetting.setOnUserInfoChangedListener(null);
	}
}
