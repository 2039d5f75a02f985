/* Stand-in for the Tencent XG push SDK (not served): a push-service stand-in. Pushes reach the app as broadcasts, see XGPushBaseReceiver. */
package com.tencent.android.tpush;

public class XGPushClickedResult {
    private final String customContent;
    private final long actionType;
    private final String activityName;

    XGPushClickedResult(String customContent, long actionType, String activityName) {
        this.customContent = customContent;
        this.actionType = actionType;
        this.activityName = activityName;
    }

    public String getCustomContent() {
        return customContent;
    }

    public long getActionType() {
        return actionType;
    }

    public String getActivityName() {
        return activityName;
    }
}
