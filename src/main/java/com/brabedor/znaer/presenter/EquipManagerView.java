/*
 * Callbacks through which the equipment presenter hands results to the screen: one detail, one
 * search hit, two list loads, and status strings for add, delete and audit.
 */
package com.brabedor.znaer.presenter;

import com.brabedor.znaer.model.EquipInfo;
import com.brabedor.znaer.model.MyNewFriend;

import java.util.List;

public interface EquipManagerView extends BaseView {
    void loadEquipDetail(EquipInfo equipInfo);

    void searchEquipResult(EquipInfo equip);

    void addEquipResult(String result);

    void deleteEquipResult(String result, int status);

    void permitEquipResult(String result, int status);

    void loadMyNewFriend(List<MyNewFriend> myNewFriends);

    void loadEquipLists(List<EquipInfo> equipInfos);


}
