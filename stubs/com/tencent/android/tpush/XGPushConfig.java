/* Stand-in for the Tencent XG push SDK (not served): a push-service stand-in. Pushes reach the app as broadcasts, see XGPushBaseReceiver. */
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushConfig {
    static String token;

    /** The token of the last registration, or null before one. */
    public static String getToken(Context context) {
        return token;
    }
}
