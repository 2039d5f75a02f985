/*
 * Renders MessageEntity items as system_notify_msg_item rows, putting the message content in the
 * title view and the send time in the time view; item storage and inflation come from the shared
 * base adapter.
 */
package com.brabedor.znaer.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brabedor.imobile.client.common.base.BaseAdapter;
import com.brabedor.imobile.client.common.widget.ViewHolder;
import com.brabedor.znaer.model.MessageEntity;
import com.brabedor.znaerpub.R;

import java.util.List;

/**
 * 设备的消息列表
 */
public class RingMsgCenterAdapter extends BaseAdapter<MessageEntity> {

    public RingMsgCenterAdapter(Context context, List<MessageEntity> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A row is inflated only when the list offers none to reuse; both texts are reset
            // below, so a reused row shows no stale text.
            convertView = inflate(R.layout.system_notify_msg_item, parent);
        }
        MessageEntity msg = getItem(position);
        TextView title = ViewHolder.get(convertView, R.id.system_msg_title);
        TextView time = ViewHolder.get(convertView, R.id.system_msg_time);
        title.setText(msg.getMsgContent());
        time.setText(msg.getSendTime());
        return convertView;
    }
}
