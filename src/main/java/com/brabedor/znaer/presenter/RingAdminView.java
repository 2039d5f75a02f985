/*
 * Callbacks through which RingAdminPresenter reports the follower list and the row of a removed
 * follower.
 */
package com.brabedor.znaer.presenter;

import com.brabedor.znaer.model.EquipInfo;

import java.util.List;

public interface RingAdminView extends BaseView{
    void deleteFocusTa(int position);
    void loadWhoFocusTa(int roleType,List<EquipInfo> equipInfoList);
}
