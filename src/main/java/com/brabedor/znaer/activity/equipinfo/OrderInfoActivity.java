/*
 * Displays one purchased package order passed in the "order" extra and lets the user pay it
 * through Alipay. A click on the pay button builds an order string from that order and runs
 * PayTask.pay on a new background thread. The raw result comes back to PayHandler on the UI
 * thread, which maps the result status to a toast. On success it broadcasts the pay ID, opens
 * PaySuccessActivity with the same order and finishes this screen. The presence of a "paid" extra
 * hides the pay button, so the order can only be viewed.
 */
package com.brabedor.znaer.activity.equipinfo;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.brabedor.znaer.activity.MySwipeBackActivity;
import com.brabedor.znaer.alipay.OrderInfoUtil;
import com.brabedor.znaer.alipay.PayResult;
import com.brabedor.znaer.model.PackageEntity;
import com.brabedor.znaerpub.R;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Functional introduction :购买
 *
 */
@SuppressLint("HandlerLeak")
public class OrderInfoActivity extends MySwipeBackActivity{
    @ViewInject(R.id.activity_title_name)
    private TextView titleView;
    @ViewInject(R.id.backBtn)
    private ImageView backBtn;
    /**
     * Carries the pay thread's result back to the thread that created it. It is built at the end
     * of onCreate, before any click can start a payment.
     */
    private PayHandler mPayHandler = null;
    @ViewInject(R.id.order_id)
    private TextView tvOrderID;
    @ViewInject(R.id.goods_name)
    private TextView tvGoodsName;
    @ViewInject(R.id.shou_huan_id)
    private TextView tvShouHuanID;
    @ViewInject(R.id.shou_huan_name)
    private TextView tvShouHuanName;
    @ViewInject(R.id.order_time)
    private TextView tvOrderTime;
    @ViewInject(R.id.pay_money)
    private TextView tvMoney;
    @ViewInject(R.id.btn_pay)
    private TextView btnPay;
    /**
     * Read once in init and reused by the pay click and the success path, so both work on the same
     * order object.
     */
    private PackageEntity order;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_info_layout);
        x.view().inject(this);
        titleView.setText(getString(R.string.order_info));
        init();
        mPayHandler = new PayHandler();
    }
    private void init(){
        // Only the presence of the "paid" key matters, not its value.
        if(getIntent().hasExtra("paid")){
            btnPay.setVisibility(View.GONE);
        }
        order = (PackageEntity) getIntent().getSerializableExtra("order");
        tvOrderID.setText(order.getPayId());
        tvGoodsName.setText(order.getPackageName());
        tvShouHuanID.setText(order.getEquipCode());
        tvShouHuanName.setText(order.getEquipName());
        // The charge is appended after a yuan sign, so a charge of 30 shows as ¥30.
        tvMoney.setText("¥" + order.getCharge());
        tvOrderTime.setText(order.getCreateTime());
    }
    @Event({R.id.backBtn,R.id.btn_pay})
    private void onClick(View view){
        switch (view.getId()){
            case R.id.backBtn:
                onBackPressed();
                break;
            case R.id.btn_pay:
                // Without an order, no order string is built and only a toast is shown.
                if(order!=null){
                    // OrderInfoUtil turns the order into the order string that is handed to
                    // PayTask.
                    String orderInfo =OrderInfoUtil.getNewOrderInfo(order);
                    pay(orderInfo);
                } else {
                    showShortToast("订单无效");
                }
                break;
            default:
                onBackPressed();
        }
    }
    private void pay(final String orderInfo) {
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                //构造PayTask对象
                PayTask alipay = new PayTask(OrderInfoActivity.this);
                //调用支付接口，获取支付结果
                String result = alipay.pay(orderInfo, true);
                // The raw result goes back with what = 1, the only code PayHandler treats as a
                // payment result. Any other code shows a failure toast.
                Message msg = new Message();
                msg.what = 1;
                msg.obj = result;
                mPayHandler.sendMessage(msg);
            }
        };
        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        // PayTask.pay blocks until the payment flow ends, so it runs on its own thread. The thread
        // is not kept or cancelled anywhere.
        payThread.start();
    }
    @Override
    protected void onResume() {
        super.onResume();
    }
    @Override
    protected void onPause(){
        super.onPause();
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    /**
     * It is created on the UI thread without a Looper argument, so it binds to the main looper.
     * handleMessage therefore runs where toasts and startActivity calls are allowed.
     */
    private class PayHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 1:
                    // A null obj leaves result null, which falls through to the "not paid" toast
                    // in the outer else branch.
                    String result = null;
                    if(msg.obj!=null){
                        result = msg.obj.toString();
                    }
                    if(result!=null){
                        PayResult payResult = new PayResult(result);
                        // 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
                        String resultInfo = payResult.getResult();
                        String resultStatus = payResult.getResultStatus();
                        // 判断resultStatus 为9000则代表支付成功
                        if (TextUtils.equals(resultStatus, "9000")) {
                            // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                            showShortToast("支付成功");
                            // Tells receivers registered for
                            // MainTabOrderActivity.PAYSUCCESS_STATUS which payId was paid, before
                            // this screen closes.
                            sendBroadcast(new Intent(MainTabOrderActivity.PAYSUCCESS_STATUS)
                                    .putExtra("paySuccess", true).putExtra("payID", order.getPayId()));
                            //跳转到支付结果页面
                            Intent data = new Intent(OrderInfoActivity.this, PaySuccessActivity.class);
                            // PaySuccessActivity reads the same "order" extra to fill its receipt.
                            data.putExtra("order", order);
                            startActivity(data);
                            overridePendingTransition(R.anim.in_to_right,R.anim.out_to_left);
                            // Finishing removes the payment form, so Back from the success page
                            // does not return to it.
                            finish();
                        } else {
                            // 判断resultStatus 为非9000则代表可能支付失败
                            // “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
                            if (TextUtils.equals(resultStatus, "8000")) {
                                showShortToast("支付结果确认中");
                            } else if (TextUtils.equals(resultStatus, "6001")) {
                                showShortToast("用户中途取消支付操作");
                            }else {
                                // 其他值就可以判断为支付失败
                                showShortToast("支付失败");
                            }
                        }
                    } else {
                        showShortToast("订单未付款");
                    }
                    break;
                default:
                    showShortToast("支付失败");
            }
        }
    }
}
