/*
 * Shows a receipt for a paid PackageEntity that arrives in the "order" extra, filling labelled
 * text views once in onCreate. Both the back arrow and the confirm button only call onBackPressed.
 */
package com.brabedor.znaer.activity.equipinfo;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brabedor.znaer.activity.MySwipeBackActivity;
import com.brabedor.znaer.model.PackageEntity;
import com.brabedor.znaerpub.R;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Functional introduction :支付成功
 *
 */
public class PaySuccessActivity extends MySwipeBackActivity {
    @ViewInject(R.id.activity_title_name)
    private TextView titleView;
    @ViewInject(R.id.backBtn)
    private ImageView backBtn;
    @ViewInject(R.id.pay_succsee_btn)
    private TextView comeonBtn;
    @ViewInject(R.id.tv_name)
    private TextView tvName;
    @ViewInject(R.id.sh_id)
    private TextView tvID;
    @ViewInject(R.id.tv1)
    private TextView tvBoughtPackage;
    @ViewInject(R.id.tv_order_id)
    private TextView tvOrderId;
    @ViewInject(R.id.tv_goods_name)
    private TextView tvGoodsName;
    @ViewInject(R.id.tv_money)
    private TextView tvMoney;
    @ViewInject(R.id.tv_time)
    private TextView tvTime;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_success_layout);
        x.view().inject(this);
        titleView.setText(getString(R.string.pay_result));
        init();
    }
    private void init(){
        // Precondition: the activity must be started with this extra. OrderInfoActivity sets it
        // after a 9000 status, and init reads every field without a null check.
        PackageEntity order = (PackageEntity) getIntent().getSerializableExtra("order");
        tvName.setText(order.getEquipName());
        // The ID line is the shouhuan_id string resource followed directly by equipCode, with no
        // separator added in code.
        tvID.setText(getString(R.string.shouhuan_id)+order.getEquipCode());
        tvBoughtPackage.setText("成功购买 "+order.getPackageName());//根据购买套餐名设置此部分字段
        tvOrderId.setText("订单号："+order.getPayId());
        tvGoodsName.setText("商品名称："+order.getPackageName());
        // This screen uses the full-width yuan sign, while the order screen uses ¥.
        tvMoney.setText("￥"+order.getCharge());
        tvTime.setText("缴费时间："+order.getCreateTime());
    }
    @Event({R.id.backBtn,R.id.pay_succsee_btn})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                onBackPressed();
                break;
            // Confirm behaves exactly like Back. The payment screen has already finished itself,
            // so either one returns to whatever screen opened the payment flow.
            case R.id.pay_succsee_btn:
                onBackPressed();
                break;
            default:
                break;
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    @Override
    protected void onResume() {
        super.onResume();
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    @Override
    protected void onPause(){
        super.onPause();
    }
}
