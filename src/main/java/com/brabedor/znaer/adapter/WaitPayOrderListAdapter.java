/*
 * Adds a pay button to the paid-order rows: the parent fills the row, then this adapter shows
 * btn_pay and passes its clicks to the PayOrderInfoListener with the row's position.
 */
package com.brabedor.znaer.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.brabedor.znaer.model.PackageEntity;
import com.brabedor.znaerpub.R;

import java.util.List;

/**
 * 待支付订单列表，每行带支付按钮
 */
public class WaitPayOrderListAdapter extends PaidOrderListAdapter {

    /** 点击某行的支付按钮 */
    public interface PayOrderInfoListener {
        void payAction(int position);
    }

    private final PayOrderInfoListener listener;

    public WaitPayOrderListAdapter(List<PackageEntity> list, Context context, PayOrderInfoListener listener) {
        super(list, context);
        this.listener = listener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View row = super.getView(position, convertView, parent);
        View pay = row.findViewById(R.id.btn_pay);
        // Made visible on every bind because the parent never touches this button and the same
        // layout serves the paid list.
        pay.setVisibility(View.VISIBLE);
        pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click listener is replaced on each bind, so a recycled row reports the
                // position it shows now.
                listener.payAction(position);
            }
        });
        return row;
    }
}
