/* Stand-in for the Tencent XG push SDK (not served): a push-service stand-in. Pushes reach the app as broadcasts, see XGPushBaseReceiver. */
package com.tencent.android.tpush;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.UUID;

/** Registration answers through the app's receiver with a FEEDBACK broadcast, as the service would. */
public class XGPushManager {
    static String account;

    public static void registerPush(Context context, String account) {
        XGPushManager.account = account;
        if (XGPushConfig.token == null) {
            XGPushConfig.token = UUID.randomUUID().toString().replace("-", "");
        }
        feedback(context, XGPushBaseReceiver.TYPE_REGISTER, XGPushConfig.token);
    }

    public static void unregisterPush(Context context) {
        account = null;
        XGPushConfig.token = null;
        feedback(context, XGPushBaseReceiver.TYPE_UNREGISTER, null);
    }

    /** The account registered now, or null. */
    public static String getRegisteredAccount() {
        return account;
    }

    private static void feedback(Context context, String type, String token) {
        context.sendBroadcast(new Intent(XGPushBaseReceiver.ACTION_FEEDBACK)
                .setPackage(context.getPackageName())
                .putExtra(XGPushBaseReceiver.EXTRA_TYPE, type)
                .putExtra(XGPushBaseReceiver.EXTRA_ERROR_CODE, 0)
                .putExtra(XGPushBaseReceiver.EXTRA_TOKEN, token));
    }

    public static void onActivityStarted(Activity activity) {
    }

    public static void onActivityStoped(Activity activity) {
    }
}
