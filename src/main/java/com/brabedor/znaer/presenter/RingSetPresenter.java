/*
 * Sends three device settings requests as GET calls and passes the JSON replies to a RingSetView:
 * set work mode, set daily work time, and read current work status. Each public method follows one
 * path. It first refuses empty arguments with a toast, then calls netWorkError and stops when
 * hasNetWork() is false, then builds query parameters and hands a callback to the inherited http
 * client. The callbacks hide progress, show toasts for parse failures and forward the parsed
 * replies to the matching view method. The view set in the constructor is the only state, and
 * every callback writes to it.
 */
package com.brabedor.znaer.presenter;

import android.content.Context;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

public class RingSetPresenter extends BasePresenter {

    /**
     * Receives every toast, progress dismissal and result produced by the callbacks created in
     * this class.
     */
    private RingSetView view;

    public RingSetPresenter(Context context, RingSetView view) {
        super(context);
        this.view = view;
    }


    //设置设备定位模式，model 参数只参与校验，请求中固定发送 "2"
    public void setEquipWorkMode(String userId, String equipId, String model, int second) {
        // Strings are tested only for null and exact emptiness, so whitespace-only values pass. A
        // second of 0 is refused, but negative values go through.
        if (userId == null || userId.equals("") || equipId == null || equipId.equals("") || model == null || model.equals("") || second == 0) {
            view.showToast("请求异常(∩_∩),请重试");
            return;
        }
        // These checks run in order, so bad arguments are reported before network state is looked
        // at.
        if (!hasNetWork()) {
            view.netWorkError();
            return;
        }
        RequestParams params = new RequestParams("http://sp2.api.example/app/equip/YOUR_API_KEY/setEquipWorkModel.do?");
        params.addQueryStringParameter("userId", userId);
        params.addQueryStringParameter("equipId", equipId);
        params.addQueryStringParameter("model", "2");
        // The int is sent as its decimal text, for example 60 becomes "60".
        params.addQueryStringParameter("second", second + "");
        http.get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // Progress is dismissed in each outcome callback and again in onFinished, which
                // xUtils calls after them, so the view receives dismissProgress more than once per
                // request.
                view.dismissProgress();
                try {
                    JSONObject json = new JSONObject(result);
                    // The whole reply object is forwarded without reading any state field, so the
                    // view must judge success itself.
                    view.setEquipWorkModeResult(json);
                } catch (JSONException e) {
                    e.printStackTrace();
                    view.showToast("解析异常(∩_∩),请重试");
                    Log.e("设置工作模式解析json异常:", e.getMessage());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Any transport failure, not only a timeout, ends in the same timeout toast.
                Log.e("设置设备定位模式异常:", ex.toString());
                view.dismissProgress();
                view.showToast("请求超时");
            }

            @Override
            public void onCancelled(CancelledException cex) {
                view.dismissProgress();
            }

            @Override
            public void onFinished() {
                view.dismissProgress();
            }
        });
    }


    /**
     * Sets a device's daily working window. Both times are sent exactly as given, with no format
     * or ordering check made here.
     */
    public void setEquipWorkTime(String userId, String equipId, String dailyStart, String dailyEnd) {
        if (userId == null || userId.equals("") || equipId == null || equipId.equals("") || dailyStart == null || dailyStart.equals("") || dailyEnd == null || dailyEnd.equals("")) {
            view.showToast("请求异常(∩_∩),请重试");
            return;
        }
        if (!hasNetWork()) {
            view.netWorkError();
            return;
        }
        RequestParams params = new RequestParams("http://sp2.api.example/app/equip/YOUR_API_KEY/setEquipWorkTime.do?");
        params.addQueryStringParameter("userId", userId);
        params.addQueryStringParameter("equipId", equipId);
        params.addQueryStringParameter("dailyStart", dailyStart);
        params.addQueryStringParameter("dailyEnd", dailyEnd);
        http.get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                view.dismissProgress();
                try {
                    JSONObject json = new JSONObject(result);
                    // As with the mode call, the reply is forwarded whole and the view reads its
                    // state.
                    view.setEquipWorkTimeResult(json);
                } catch (JSONException e) {
                    e.printStackTrace();
                    view.showToast("解析异常(∩_∩),请重试");
                    Log.e("设置工作时间解析json异常:", e.getMessage());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.e("设置设备定位时间异常:", ex.toString());
                view.dismissProgress();
                view.showToast("请求超时");
            }

            @Override
            public void onCancelled(CancelledException cex) {
                view.dismissProgress();
            }

            @Override
            public void onFinished() {
                view.dismissProgress();
            }
        });
    }


    //获取设备定位情况
    public void getEquipWorkSituation(String userId, String equipId) {
        // Only the two ids are needed, so the same empty and network checks apply with fewer
        // fields.
        if (userId == null || userId.equals("") || equipId == null || equipId.equals("")) {
            view.showToast("请求异常(∩_∩),请重试");
            return;
        }
        if (!hasNetWork()) {
            view.netWorkError();
            return;
        }
        RequestParams params = new RequestParams("http://sp2.api.example/app/equip/YOUR_API_KEY/getEquipWorkStatus.do?");
        params.addQueryStringParameter("userId", userId);
        params.addQueryStringParameter("equipId", equipId);
        http.get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onFinished() {
                view.dismissProgress();
            }

            @Override
            public void onCancelled(CancelledException cex) {
                view.dismissProgress();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.e("获取设备定位时间异常:", ex.toString());
                view.dismissProgress();
                view.showToast("请求超时");
            }

            @Override
            public void onSuccess(String result) {
                view.dismissProgress();
                try {
                    JSONObject jo = new JSONObject(result);
                    // The result parameter is reused to hold the "results" text. getString throws
                    // when the key is missing, which ends in the catch below.
                    result = jo.getString("results");
                    String state = jo.getString("state");
                    // An empty array means nothing is stored for the device, and the method
                    // returns quietly with no toast and no view callback.
                    if (result == null || result.equals("[]")) {
                        return;
                    }
                    // Parsing happens before the state test. A results value that is not an
                    // object, such as a non-empty array, therefore throws here and shows the parse
                    // toast whatever the state is.
                    JSONObject json = new JSONObject(result);
                    // Only the exact lowercase "success" counts. Any other state, with an object
                    // in results, shows the failure toast instead of calling the view.
                    if (state != null && state.equals("success")) {
                        view.getEquipWorkSituation(json);
                    } else {
                        view.showToast("获取设备定位设置信息失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    view.showToast("解析异常(∩_∩),请重试");
                    Log.e("获取设备定位设备解析json异常:", e.getMessage());
                }
            }
        });

    }

}
