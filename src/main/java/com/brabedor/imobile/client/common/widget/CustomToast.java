/*
 * Shows short or long toast messages through one shared Toast with a custom layout. The Toast and
 * its message view are built lazily on the first call and kept in static fields. Every later call
 * only updates the duration and text and shows the same Toast again.
 */
package com.brabedor.imobile.client.common.widget;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.brabedor.imobile.R;
import com.brabedor.imobile.SGApplication;

public class CustomToast {

	/**
	 * Built on first use and shared by all calls; tvMsg is the message view inside its layout.
	 */
	private static Toast toast = null;
	private static TextView tvMsg ;
	
	/**
	 * 短显示，用toast提示时可以多次调用，只显示最新Toast，不用等待之前Toast消失
	 * 
	 * @param resid
	 *            字符串资源ID
	 */
	public static void shortShow(int resid) {
		shortShow(SGApplication.getContext().getResources().getText(resid));
	}

	/**
	 * 短显示，用toast提示时可以多次调用，只显示最新Toast，不用等待之前Toast消失
	 * 
	 * @param toastMsg
	 *            Toast显示内容
	 */
	public static void shortShow(CharSequence toastMsg) {
		toastShow(toastMsg, Toast.LENGTH_SHORT);
	}

	/**
	 * 长显示，用toast提示时可以多次调用，只显示最新Toast，不用等待之前Toast消失
	 * 
	 * @param resid
	 *            字符串资源ID
	 */
	public static void longShow(int resid) {
		longShow(SGApplication.getContext().getResources().getText(resid));
	}

	/**
	 * 长显示，用toast提示时可以多次调用，只显示最新Toast，不用等待之前Toast消失
	 * 
	 * @param toastMsg
	 *            Toast显示内容
	 */
	public static void longShow(CharSequence toastMsg) {
		toastShow(toastMsg, Toast.LENGTH_LONG);
	}

	/**
	 * Toast显示方法，设置显示时间、显示Toast
	 * 
	 * @param toastMsg
	 *            Toast显示内容
	 * @param durationSetting
	 *            显示时间
	 */
	private static void toastShow(CharSequence toastMsg, int durationSetting) {
		// Only the first call inflates the layout; later calls reuse tvMsg. The first call must
		// run on a thread with a Looper, as the Toast constructor requires.
		if (toast == null) {
			toast = new Toast(SGApplication.getContext());
			View layout;
			layout = LayoutInflater.from(SGApplication.getContext()).inflate(R.layout.layout_custom_toast,
					null);
			tvMsg = (TextView) layout.findViewById(R.id.dialog_toast_message);
			toast.setView(layout);
		}
		// Duration and text are reset on every call, because the Toast object is shared.
		toast.setDuration(durationSetting);
		tvMsg.setText(toastMsg);
		toast.show();
	}
}
