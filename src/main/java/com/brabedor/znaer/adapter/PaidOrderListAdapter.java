/*
 * Shows a list of PackageEntity orders as order_list_item rows, each giving package name, charge
 * prefixed with ¥, payId and creation time. The adapter keeps the caller's own list, so the caller
 * edits that list and then notifies the adapter to refresh.
 */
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
 * 已支付订单列表
 */
public class PaidOrderListAdapter extends BaseAdapter {

    private final List<PackageEntity> list;
    private final Context context;

    public PaidOrderListAdapter(List<PackageEntity> list, Context context) {
        this.list = list;
        this.context = context;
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
        // Ids are just positions, so an id does not stay with an order when the list is reordered
        // or shrinks.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.order_list_item, parent, false);
        }
        // All four text fields are written on every call, so a recycled row never keeps the
        // previous order's text; a charge of 12.50 shows as ¥12.50.
        PackageEntity order = list.get(position);
        ((TextView) convertView.findViewById(R.id.goods_name)).setText(order.getPackageName());
        ((TextView) convertView.findViewById(R.id.pay_money)).setText("¥" + order.getCharge());
        ((TextView) convertView.findViewById(R.id.order_id)).setText(order.getPayId());
        ((TextView) convertView.findViewById(R.id.order_time)).setText(order.getCreateTime());
        return convertView;
    }
}
