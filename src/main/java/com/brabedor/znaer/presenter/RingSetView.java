/*
 * Receives the raw JSON replies of RingSetPresenter's mode, time and status requests.
 */
package com.brabedor.znaer.presenter;

import org.json.JSONObject;

public interface RingSetView extends BaseView{
    //设置设备定位模式
    void setEquipWorkModeResult(JSONObject json);
    //设置设备定位时间
    void setEquipWorkTimeResult(JSONObject json);
    //获取设备定位设置信息
    void getEquipWorkSituation(JSONObject json);
}
