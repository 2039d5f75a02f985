/*
 * Receives a message page, null when empty, and the deleted row's position.
 */
package com.brabedor.znaer.presenter;

import com.brabedor.znaer.model.MessageEntity;

import java.util.List;

public interface MsgManagerView extends BaseView{
    void loadMsgResult(List<MessageEntity> results);

    public void removeMsgResult(String msg,int position);
}
