package com.brabedor.znaer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brabedor.znaer.model.PackageEntity;
import com.brabedor.znaerpub.R;

import java.util.List;

/**
 * 待支付订单列表，每行带支付按钮
 */
public class WaitPayOrderListAdapter extends BaseAdapter {

    /** 点击某行的支付按钮 */
    public interface PayOrderInfoListener {
        void payAction(int position);
    }

    private final List<PackageEntity> list;
    private final Context context;
    private final PayOrderInfoListener listener;

    public WaitPayOrderListAdapter(List<PackageEntity> list, Context context, PayOrderInfoListener listener) {
        this.list = list;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.order_list_item, parent, false);
        }
        PaidOrderListAdapter.bind(convertView, list.get(position));
        TextView pay = (TextView) convertView.findViewById(R.id.btn_pay);
        pay.setVisibility(View.VISIBLE);
        pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.payAction(position);
            }
        });
        return convertView;
    }
}
