/*
 * Declares a broadcast receiver and its launch action string; the onReceive handler takes no
 * action on received intents.
 */
package com.beltevel.myradio.pelvolio.auto;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AutoRequestReceiver extends BroadcastReceiver {

	public static final String ACTION_LAUNCH_SERVICE = "com.pelvolio.auto.launch_service";
	
	@Override
	public void onReceive(Context context, Intent intent) {
	}

}
