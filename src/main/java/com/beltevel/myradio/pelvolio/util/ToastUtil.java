package com.beltevel.myradio.pelvolio.util;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ToastUtil {
	private static final Logger logger = LoggerFactory.getLogger(ToastUtil.class);
	private static Toast toast = null; // 全局
	/**
	 * 在屏幕中央显示文字
	 * 
	 * @param context
	 *            context
	 * @param messageRes
	 *            显示的内容
	 * @param duration
	 *            显示的时间
	 */
	public static void showToast(Context context, final int messageRes, int duration) {
		if(context!=null){
			try {
				// One shared toast is kept. Cancelling it makes a new call replace the visible
				// message instead of queueing behind it.
				if (toast != null) {
					toast.cancel();
				}
				toast = Toast.makeText(context, messageRes, duration);
				// Centers the text when the layout has a message view (text toasts on Android 11+
				// have no view and show as they are). Any failure is logged and nothing is shown.
				View textView = toast.getView() == null ? null : toast.getView().findViewById(android.R.id.message);
				if (textView != null && (textView instanceof TextView)) {
					((TextView) textView).setGravity(Gravity.CENTER);
				}
				toast.show();
			} catch (Throwable t) {
				logger.error("Show toast error.", t);
			}
		}
	}

	public static void showToastWithCode(Context context,
			final int messageRes, int duration, int errCode) {
		// Does nothing.
	}
}
