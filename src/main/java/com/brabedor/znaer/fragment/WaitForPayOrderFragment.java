/*
 * Lists the unpaid orders for the device passed in as the "ringInfo" argument, loading them page
 * by page through PayManagerPresenter and showing them via WaitPayOrderListAdapter in a
 * pull-to-refresh XListView. The presenter reports back through the PayManagerView callbacks,
 * where queryOrderResult either replaces or extends the list depending on the shared page counter.
 * Tapping a row opens order details and long-pressing offers deletion. The adapter's pay button
 * starts an Alipay PayTask on a background thread, whose result string returns through PayHandler;
 * the order field links that result to the paid entry.
 */
package com.brabedor.znaer.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.alipay.sdk.app.PayTask;
import com.brabedor.znaer.activity.equipinfo.MainTabOrderActivity;
import com.brabedor.znaer.activity.equipinfo.OrderInfoActivity;
import com.brabedor.znaer.activity.equipinfo.PaySuccessActivity;
import com.brabedor.znaer.adapter.WaitPayOrderListAdapter;
import com.brabedor.znaer.alipay.OrderInfoUtil;
import com.brabedor.znaer.alipay.PayResult;
import com.brabedor.znaer.model.EquipInfo;
import com.brabedor.znaer.model.PackageEntity;
import com.brabedor.znaer.presenter.PayManagerPresenter;
import com.brabedor.znaer.presenter.PayManagerView;
import com.brabedor.znaer.utils.DateTimeUtil;
import com.brabedor.znaer.widget.xlistview.XListView;
import com.brabedor.znaerpub.R;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 待付款订单页面
 */
public class WaitForPayOrderFragment extends BaseFragment implements PayManagerView,
        AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener, XListView.IXListViewListener,
        WaitPayOrderListAdapter.PayOrderInfoListener {

    @ViewInject(R.id.order_listview)
    private XListView listView;

    /**
     * Backing list shared with the adapter by reference; it is changed in place and followed by
     * notifyDataSetChanged rather than replaced.
     */
    private List<PackageEntity> list;
    private WaitPayOrderListAdapter adapter;
    private EquipInfo ringInfo = null;
    /**
     * One-based page number sent with each query; value 1 makes queryOrderResult replace the list,
     * any higher value appends to it.
     */
    private int page = 1;
    /**
     * Page size sent with each query.
     */
    private int rows = 15;
    /**
     * Order state passed to queryOrderInfo; nothing here changes it from 0.
     */
    private int orderState = 0;
    /**
     * Entry being paid, set by payAction and read by PayHandler when the payment result arrives.
     */
    private PackageEntity order = null;
    /**
     * Created along with the fragment, so it dispatches on the thread that constructed the
     * fragment; the payment thread uses it to hand its result back for UI work.
     */
    private PayHandler mPayHandler = new PayHandler();
    private PayManagerPresenter presenter = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wait_pay_order_list, container, false);
        // Injection must run before init, which uses the injected listView.
        x.view().inject(this, view);
        // Created before init and before the first query in onResume, both of which rely on it.
        presenter = new PayManagerPresenter(getActivity(), this);
        init();
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Expects the arguments bundle to hold an EquipInfo under "ringInfo"; every query and the
        // name stamping in queryOrderResult depend on it.
        ringInfo = (EquipInfo) getArguments().getSerializable("ringInfo");
    }

    @Override
    public void onResume() {
        // Runs on every resume and reloads from page 1, so a page already shown is not appended
        // again.
        page = 1;
        requestDataFromNetWork();
        super.onResume();
    }

    private void init() {
        list = new ArrayList<PackageEntity>();
        adapter = new WaitPayOrderListAdapter(list, getActivity(), this);
        listView.setAdapter(adapter);
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(true);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        listView.setXListViewListener(this);
    }

    // 请求网络获取数据
    private void requestDataFromNetWork() {
        // Without a device there is nothing to query, so only a toast is shown and the list keeps
        // its current content.
        if (ringInfo != null) {
            presenter.queryOrderInfo(ringInfo.getEquipId(), orderState, page, rows);
        } else {
            showShortToast("未获取数据");
        }
    }

    // 删除order by orderid
    private void delOrderByOrderID(final int position) {
        // The position travels with the request so deleteOrderResult can remove the same row when
        // the presenter reports back.
        presenter.deleteOrderByOrderId(list.get(position).getPayId(), position);
    }

    // 弹出删除记录的对话框
    private void showDelOrderDialog(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.del_order));
        String[] menu = new String[]{getString(R.string.del_this_order)};
        // The menu has a single entry, so which is ignored and any choice deletes.
        builder.setItems(menu, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // del record
                delOrderByOrderID(position);
            }
        });
        builder.create().show();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getActivity(), OrderInfoActivity.class);
        // Positions from the list view are one ahead of the backing list, so view position 1 maps
        // to list.get(0).
        PackageEntity order = list.get(position - 1);
        intent.putExtra("order", order);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.in_to_right, R.anim.out_to_left);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Same one-row offset as onItemClick, so the dialog and the deletion work on list indices.
        showDelOrderDialog(position - 1);
        // Returning true consumes the long press so onItemClick does not also fire.
        return true;
    }

    @Override
    public void onRefresh() {
        listView.setRefreshTime(DateTimeUtil.getCurDateTime());
        // Resetting to page 1 makes queryOrderResult clear the list before adding the fresh
        // results.
        page = 1;
        requestDataFromNetWork();
    }

    private void stopProgress() {
        listView.stopRefresh();
        listView.stopLoadMore();
    }

    @Override
    public void onLoadMore() {
        // Incremented before the request. queryOrderResult appends for any page other than 1.
        page++;
        requestDataFromNetWork();
    }

    // 支付
    private void pay(final String orderInfo) {
        // PayTask.pay blocks until the payment flow ends, so it runs on a new thread and the raw
        // result string is posted to mPayHandler with what set to 1.
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(getActivity());
                // 调用支付接口
                String result = alipay.pay(orderInfo, true);
                Message msg = new Message();
                msg.what = 1;
                msg.obj = result;
                mPayHandler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    @Override
    public void payAction(int position) {
        // The adapter reports a list index directly, unlike the list view's click positions; the
        // entry is kept in order for the handler.
        order = list.get(position);
        if (order == null) {
            showShortToast("订单无效");
        } else {
            // 支付
            String payInfo = OrderInfoUtil.getNewOrderInfo(order);
            pay(payInfo);
        }
    }

    @Override
    public void showToast(String txt) {
        super.showShortToast(txt);
        // Also logs the text at error level under a fixed tag, so presenter messages appear in
        // logcat.
        Log.e("WFPFragment:", txt);
    }

    @Override
    public void netWorkError() {
        showShortToast(getString(R.string.network_disconnection));
    }

    @Override
    public void showProgress() {
    }

    @Override
    public void dismissProgress() {
        // Stops both indicators, since either a refresh or a load-more may have started the
        // request.
        stopProgress();
    }

    @Override
    public void loadOrderLists(List<PackageEntity> list) {
    }

    @Override
    public void deleteOrderResult(String result, int position) {
        showShortToast(result);
        list.remove(position);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void queryOrderResult(List<PackageEntity> olist) {
        // Example: after onLoadMore page is 2, so 15 new rows are appended after the first 15;
        // after onRefresh page is 1 and the old rows are dropped first.
        if (page == 1) {
            list.clear();
        }
        if (olist != null && olist.size() > 0) {
            list.addAll(olist);

            // Stamps the device code and name onto every entry in the list, earlier pages
            // included.
            for (PackageEntity order : list) {
                order.setEquipCode(ringInfo.getEquipCode());
                order.setEquipName(ringInfo.getEquipName());
            }
            adapter.notifyDataSetChanged();
        }
        // A page-1 query that returns nothing has already cleared the list, so this branch hides
        // the list view.
        if (list.size() == 0)
            listView.setVisibility(View.GONE);
        else
            listView.setVisibility(View.VISIBLE);
    }

    @Override
    public void commitOrderResult(String payId) {
    }

    @Override
    public void paySuccessCallback(String result) {
        showShortToast(result);
    }

    @SuppressLint("HandlerLeak")
    private class PayHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:// 支付
                    String res = null;
                    // A missing result string falls through to the unpaid toast.
                    if (msg.obj != null) {
                        res = msg.obj.toString();
                    }
                    if (res != null) {
                        PayResult payResult = new PayResult(res);
                        // 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                        payResult.getResult();
                        String resultStatus = payResult.getResultStatus();
                        // 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
                        if (TextUtils.equals(resultStatus, "9000")) {
                            showToast("支付成功");
                            // On success the broadcast carries the pay ID, the paid entry leaves
                            // this list and PaySuccessActivity opens with it, all read from the
                            // order field set by payAction.
                            getActivity().sendBroadcast(new Intent(MainTabOrderActivity.PAYSUCCESS_STATUS)
                                    .putExtra("paySuccess", true).putExtra("payID", order.getPayId()));
                            list.remove(order);
                            adapter.notifyDataSetChanged();
                            // 订单支付成功
                            Intent data = new Intent(getActivity(), PaySuccessActivity.class);
                            data.putExtra("order", order);
                            startActivity(data);
                            getActivity().overridePendingTransition(R.anim.in_to_right,
                                    R.anim.out_to_left);
                        } else {
                            // 判断resultStatus 为非“9000”则代表可能支付失败
                            // “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
                            if (TextUtils.equals(resultStatus, "8000")) {
                                showToast("支付结果确认中");

                            } else if (TextUtils.equals(resultStatus, "6001")) {
                                // Unlike the other outcomes, this one uses showShortToast
                                // directly, so it is not logged through showToast.
                                showShortToast("用户中途取消支付操作");
                            } else {
                                // 其他值判断为支付失败
                                showToast("支付失败");

                            }
                        }
                    } else {
                        showShortToast("订单未付款");
                    }
                    break;
                // Any message other than what 1 is reported as a failed payment.
                default:
                    showShortToast("支付失败");
                    break;
            }
        }
    }

}
