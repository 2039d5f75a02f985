/*
 * Drives the payment-package and pay-order screens for a device. Each public method checks its
 * arguments and the network state, then sends one asynchronous request through the inherited http
 * client. Results reach the caller only through PayManagerView callbacks, never as return values.
 * Each reply is parsed with org.json, and list replies have a nested JSON array turned into
 * PackageEntity objects by fastjson. The presenter never shows progress itself; it only dismisses
 * it when a request ends.
 */
package com.brabedor.znaer.presenter;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.brabedor.znaer.model.PackageEntity;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

public class PayManagerPresenter extends BasePresenter{
   /**
    * Receives every result; set once in the constructor and used later from the asynchronous
    * callbacks.
    */
   private PayManagerView view;
    /**
     * Prefix for log tags; each method appends its own name so a log line shows which request
     * failed.
     */
    private final String TAG="PayManagerPresenter:";
    public PayManagerPresenter(Context context,PayManagerView view) {
        super(context);
        this.view=view;
    }


    /**
     * Fetches the package list for a device. Unlike the other methods, it checks the network
     * before the id, so with no network and an empty id the view gets netWorkError rather than the
     * toast.
     */
    public void getOrderLists(String equipId){
        if(!hasNetWork()){
            view.netWorkError();
        }else{

            if(equipId==null || equipId.equals("")){
                view.showToast("请求异常(∩_∩),请重试");
            }else{
                // Sent as a GET with equipId as the only query parameter; every other request in
                // this class uses POST.
                RequestParams params=new RequestParams("http://api.example/app/payPackage/YOUR_APP_KEY/getPayPackage.do?");
             params.addQueryStringParameter("equipId",equipId);
                http.get(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onError(Throwable throwable, boolean b) {
                        // xUtils calls onFinished after onError, onSuccess or onCancelled, so
                        // progress is dismissed twice for each request; dismissProgress has to
                        // tolerate repeated calls.
                        view.dismissProgress();
                        view.showToast("请求超时");
                        Log.e(TAG+"getOrderLists-",throwable.toString());
                    }

                    @Override
                    public void onSuccess(String s) {
                        view.dismissProgress();
                        try {
                            JSONObject jsonObject=new JSONObject(s);
                            // getString hands back the results array as JSON text, which fastjson
                            // then parses into PackageEntity items; a missing results key throws
                            // JSONException and ends in the catch below.
                            String results=jsonObject.getString("results");
                            List<PackageEntity> plist= JSON.parseArray(results,PackageEntity.class);
                            view.loadOrderLists(plist);

                        } catch (JSONException e) {
                            e.printStackTrace();
                            view.showToast("解析异常(∩_∩),请重试");
                            Log.e(TAG+"getOrderLists-json解析异常:",e.getMessage());
                        }
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException e) {
                        view.dismissProgress();
                    }

                    @Override
                    public void onFinished() {
                        view.dismissProgress();
                    }
                });
            }
        }

    }

    /**
     * Asks the server to remove one order. position is not sent; it is carried through to
     * deleteOrderResult so the view can drop the matching row, e.g. position 3 comes back as
     * deleteOrderResult(text, 3).
     */
    public void deleteOrderByOrderId(String orderId, final int position){

        // Validation runs before the network check, so a null or empty id never reaches the
        // server.
        if(orderId==null || orderId.equals("")){
            view.showToast("请求异常(∩_∩),请重试");
            return;

        }
        if(!hasNetWork()){
            view.netWorkError();
        }else{
            RequestParams params=new RequestParams("http://api.example/app/pay/YOUR_APP_KEY/removePayOrder.do?");
            // The order id travels under the payId parameter name.
            params.addQueryStringParameter("payId",orderId);
            http.post(params,new Callback.CommonCallback<String>(){
                @Override
                public void onError(Throwable throwable, boolean b) {
                    view.dismissProgress();
                    view.showToast("请求超时");
                    Log.e(TAG+"deleteOrderByOrderId:",throwable.toString());
                }

                @Override
                public void onSuccess(String s) {
                    view.dismissProgress();
                    try {
                        JSONObject jsonObject=new JSONObject(s);
                        String state=jsonObject.getString("state");
                        // Only the exact string success counts; any other state, including a
                        // different letter case, shows the failure toast.
                        if(state.equals("success")){
                            view.deleteOrderResult("已删除",position);

                        }else{
                            view.showToast("删除订单失败");
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        view.showToast("解析异常(∩_∩),请重试");
                        Log.e(TAG+"deleteOrderByOrderId:",e.getMessage());
                    }
                }

                @Override
                public void onCancelled(Callback.CancelledException e) {
                    view.dismissProgress();
                }

                @Override
                public void onFinished() {
                    view.dismissProgress();
                }
            });
        }



    }
    /**
     * Creates a pay order for a package on a device and passes the server-assigned payId to
     * commitOrderResult. Both ids must be non-null and non-empty, or the request is not sent.
     */
    public void  commitOrderInfo(String equipId,String packageId){
        if(equipId==null || equipId.equals("")||packageId==null|| packageId.equals("")){
            view.showToast("请求异常(∩_∩),请重试");
            return;
        }


        if(!hasNetWork()){
            view.netWorkError();
        }else{
            RequestParams params=new RequestParams("http://api.example/app/pay/YOUR_APP_KEY/addPayOrder.do?");
            params.addQueryStringParameter("equipId",equipId);
            params.addQueryStringParameter("packageId",packageId);
            http.post(params,new Callback.CommonCallback<String>(){
                @Override
                public void onError(Throwable throwable, boolean b) {
                    view.dismissProgress();
                    view.showToast("请求超时");
                    Log.e(TAG+"commitOrderInfo:",throwable.toString());
                }

                @Override
                public void onSuccess(String s) {
                    view.dismissProgress();
                    try {
                        JSONObject jsonObject=new JSONObject(s);
                        // The reply must contain a results object with a payId field; if either is
                        // missing, org.json throws and the view sees only the parse-error toast.
                        JSONObject orderInfo=jsonObject.getJSONObject("results");
                        String orderid=orderInfo.getString("payId");
                        view.commitOrderResult(orderid);

                    } catch (JSONException e) {
                        e.printStackTrace();
                        view.showToast("解析异常(∩_∩),请重试");
                        Log.e(TAG+"commitOrderInfo:",e.getMessage());
                    }
                }

                @Override
                public void onFinished() {
                    view.dismissProgress();
                }

                @Override
                public void onCancelled(Callback.CancelledException e) {
                    view.dismissProgress();
                }
            });



        }


    }

    /**
     * Marks an order finished. A success state leads to paySuccessCallback; any other state shows
     * a toast.
     */
    public void updateOrderStatus(String orderId){
        if(orderId==null || orderId.equals("")) {
            view.showToast("请求异常(∩_∩),请重试");
            return;
        }
        if(!hasNetWork()){
            view.netWorkError();
        }else{
            RequestParams params=new RequestParams("http://api.example/app/pay/YOUR_APP_KEY/finishPayOrder.do?");
            // Here the id is sent under the orderId name, whereas deleteOrderByOrderId sends it as
            // payId.
            params.addQueryStringParameter("orderId",orderId);
            http.post(params,new Callback.CommonCallback<String>(){
                @Override
                public void onError(Throwable throwable, boolean b) {
                    // This error path does not dismiss progress itself; the onFinished callback
                    // that follows it does.
                    Log.e(TAG+"payResult:",throwable.toString());
                    view.showToast("请求超时");
                }

                @Override
                public void onSuccess(String s) {
                    try {
                        JSONObject jsonObject=new JSONObject(s);
                        String code=jsonObject.getString("state");
                        if(code.equals("success")){
                            view.paySuccessCallback("成功支付");
                        }else {
                            view.showToast("更新订单失败");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        view.showToast("解析异常(∩_∩),请重试");
                        Log.e(TAG+"payResult:",e.getMessage());
                    }
                }

                @Override
                public void onCancelled(Callback.CancelledException e) {
                    view.dismissProgress();
                }

                @Override
                public void onFinished() {
                    view.dismissProgress();
                }
            });
        }

    }

    /**
     * Loads one page of orders filtered by state. The integers are sent as decimal strings, so
     * orderState 1, page 2 and rows 10 become "1", "2" and "10".
     */
    public void queryOrderInfo(String equipId, int orderState,int page,int rows){
        if(equipId==null || equipId.equals("")){
            view.showToast("请求异常(∩_∩),请重试");
            return;
        }
        if(!hasNetWork()){
            view.netWorkError();
        }else{
            RequestParams params=new RequestParams("http://api.example/app/pay/YOUR_APP_KEY/getPayOrder.do?");
            params.addQueryStringParameter("equipId",equipId);
            params.addQueryStringParameter("orderState",""+orderState);
            params.addQueryStringParameter("page",""+page);
            params.addQueryStringParameter("rows",""+rows);
            http.post(params,new Callback.CommonCallback<String>(){
                @Override
                public void onError(Throwable throwable, boolean b) {
                    view.dismissProgress();
                    view.showToast("请求超时");
                    Log.e(TAG+"queryOrderInfo:",throwable.toString());
                }

                @Override
                public void onSuccess(String s) {
                    view.dismissProgress();
                    try {
                        JSONObject jsonObject=new JSONObject(s);
                        String state=jsonObject.getString("state");
                        // When state is not success, the view receives nothing beyond the progress
                        // dismissal.
                        if(state.equals("success")) {
                            JSONObject results=jsonObject.getJSONObject("results");
                            // The order list sits two levels down, under results.data, and is read
                            // as JSON text so fastjson can parse it.
                            String  orderInfo=results.getString("data");
                            if(orderInfo!=null){
                                List<PackageEntity> retList = JSON.parseArray(orderInfo, PackageEntity.class);
                                view.queryOrderResult(retList);
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        view.showToast("解析异常(∩_∩),请重试");
                        Log.e(TAG+"queryOrderInfo:",e.getMessage());
                    }
                }

                @Override
                public void onFinished() {
                    view.dismissProgress();
                }

                @Override
                public void onCancelled(Callback.CancelledException e) {
                    view.dismissProgress();
                }
            });

        }

    }
}
