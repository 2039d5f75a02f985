/* Stand-in for the JPush Android client (not served): a push-service stand-in that keeps the alias and whether the service runs. */
package cn.jpush.android.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Set;

public class JPushInterface {
    private static String alias;
    private static boolean stopped = true;
    private static Activity resumed;

    /** Answers the callback on the main looper with code 0 and the alias set. */
    public static void setAliasAndTags(Context context, final String newAlias, final Set<String> tags,
                                       final TagAliasCallback callback) {
        alias = newAlias;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.gotResult(0, newAlias, tags);
            }
        });
    }

    public static void resumePush(Context context) {
        stopped = false;
    }

    public static String getAlias() {
        return alias;
    }

    public static void onResume(Activity activity) {
        resumed = activity;
    }

    public static void onPause(Activity activity) {
        if (resumed == activity) {
            resumed = null;
        }
    }
}
