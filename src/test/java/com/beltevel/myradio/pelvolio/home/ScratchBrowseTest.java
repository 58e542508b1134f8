package com.beltevel.myradio.pelvolio.home;

import com.beltevel.myradio.pelvolio.util.DeviceInfo;
import com.beltevel.myradio.pelvolio.util.NetworkUtil;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScratchBrowseTest {
	@Test
	public void t() throws Exception {
		android.content.Context c = RuntimeEnvironment.getApplication();
		System.out.println("XX mac=" + NetworkUtil.getMacAddress(c) + " imei=" + DeviceInfo.getDeviceId(c) + " ch=" + DeviceInfo.getChannel(c)
				+ " os=" + DeviceInfo.getOsVersion() + " model=" + DeviceInfo.getModel() + " man=" + DeviceInfo.getManufacturer() + " dev=" + DeviceInfo.getDevice()
				+ " res=" + DeviceInfo.getResolution(c) + " scr=" + DeviceInfo.getScreenSize(c) + " ver=" + DeviceInfo.getVersionName(c));
	}
}
