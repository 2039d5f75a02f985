/*
 * Renders MessageEntity items as system_notify_msg_item rows, setting each row's title to the
 * message content and its time to the send time.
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

/**
 * ClassName: SystemMsgAdapter <br/>
 * 
 */
public class SystemMsgAdapter extends BaseAdapter<MessageEntity> {

	public SystemMsgAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A layout is inflated only when no recycled row is passed in; the base adapter
			// supplies inflate and getItem.
			convertView = inflate(R.layout.system_notify_msg_item);
		}

		// Item 的 title 和 time 控件
		TextView titleView = ViewHolder.get(convertView,
				R.id.system_msg_title);
		TextView timeView = ViewHolder.get(convertView,
				R.id.system_msg_time);

		// item 赋值
		final MessageEntity msgEntity = getItem(position);
		// The entity is read by position from the base adapter's data.
		timeView.setText(msgEntity.getSendTime());
		titleView.setText(msgEntity.getMsgContent());

		return convertView;
	}

}
