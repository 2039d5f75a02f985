package com.brabedor.znaer.presenter;

import com.brabedor.znaer.model.EquipInfo;

import java.util.List;

public interface RingAdminView extends BaseView{
    void deleteFouseTa(int position);
    void loadWhoFouseTa(int roleType,List<EquipInfo> equipInfoList);
}
