/*
 * Results UpdateManagerPresenter delivers: update state, new icon value, rename message.
 */
package com.brabedor.znaer.presenter;

public interface UpdateManagerView extends BaseView{
    void updateUserInfoResult(String result);
    void updateIconResult(String result);
    void updateEquipNameResult(String result);
}
