/* Stand-in for the Tencent XG push SDK (not served): a push-service stand-in. Pushes reach the app as broadcasts, see XGPushBaseReceiver. */
package com.tencent.android.tpush;

public class XGPushRegisterResult {
    private final String token;

    XGPushRegisterResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    @Override
    public String toString() {
        return "XGPushRegisterResult [token=" + token + "]";
    }
}
