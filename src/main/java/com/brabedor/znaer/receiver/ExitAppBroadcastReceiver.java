/*
 * Finishes every activity that App tracks and then empties that list, but only for a broadcast
 * whose action equals EXIT_APP_ACTION, after a 700 ms pause on the receiving thread.
 */
package com.brabedor.znaer.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brabedor.znaer.App;

import java.util.Iterator;
import java.util.List;

/**
 * 退出应用的广播接收者
 *
 */
public class ExitAppBroadcastReceiver extends BroadcastReceiver {

	public final static String EXIT_APP_ACTION = "com.brabedor.znaerPub.recevier.exit";

	@Override
	public void onReceive(Context context, Intent mIntent) {
		if(EXIT_APP_ACTION.equals(mIntent.getAction())){
			List<Activity> lists=App.getAppActivity();
			Iterator<Activity> it=lists.iterator();
			try {
				// An interrupted pause is only logged, and the activities are still finished.
				Thread.sleep(700);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			while(it.hasNext()){
				Activity act=it.next();
				act.finish();
			}
			// The finish loop leaves the list's entries in place, so they are removed here.
			App.getAppActivity().clear();
		}
	}

}
