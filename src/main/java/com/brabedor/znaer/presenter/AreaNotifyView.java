/*
 * Callbacks the fence presenter uses to deliver the fence list, the detail entity, and status
 * texts for update, add and delete; despite the parameter name, those Strings are messages.
 */
package com.brabedor.znaer.presenter;

import com.brabedor.znaer.model.AreaInfoEntity;

import java.util.List;

/**
 * Des:围栏相关视图回调
 */

public interface AreaNotifyView extends BaseView{

    void loadAreaListByEquipId(List<AreaInfoEntity> areas);
    void updateAreaResult(String time);
    void addAreaResult(String time);
    void deleteAreaResult(String time);
    void queryDetailInfo(AreaInfoEntity info);
}
