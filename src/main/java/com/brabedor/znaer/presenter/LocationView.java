/*
 * Display callbacks LocationPresenter fills: one day's footprint list, one member's last location,
 * and all members' locations.
 */
package com.brabedor.znaer.presenter;

import com.brabedor.znaer.model.EquipLocationInfo;
import com.brabedor.znaer.model.FootMark;

import java.util.List;

public interface LocationView extends BaseView{

    void loadOneDayLocationInfo(List<FootMark> result, String day);

    void loadLastLocationInfo(EquipLocationInfo locationModel);

    void loadAllMemberLocation(List<EquipLocationInfo> allDatas);
}
