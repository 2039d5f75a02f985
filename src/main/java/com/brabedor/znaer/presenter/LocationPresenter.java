/*
 * Fetches location data for one device or for several members over HTTP and hands the parsed
 * results to a LocationView. Each public method checks its required arguments, builds
 * RequestParams, sends it through the inherited http client and handles the reply in an anonymous
 * callback. The callbacks read the reply with org.json, take its "results" field and turn that
 * into model objects with fastjson. Every outcome callback, and onFinished as well, calls
 * dismissProgress, so the view sees that call more than once per request.
 */
package com.brabedor.znaer.presenter;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.brabedor.znaer.model.EquipLocationInfo;
import com.brabedor.znaer.model.FootMark;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

public class LocationPresenter extends BasePresenter {

    /**
     * Set once by the constructor; every callback of every request reports its outcome through
     * this same view.
     */
    private LocationView view;

    public LocationPresenter(Context context, LocationView view) {
        super(context);
        this.view = view;
    }

    //获取足迹信息
    public void getFootMark(final String equipId, final String day, String ownerId) {

        // equipId and day must be non-empty while ownerId is not checked; a failed check shows a
        // retry toast and sends nothing.
        if (equipId == null || equipId.equals("") || day == null || day.equals("")) {
            view.showToast("请求异常(∩_∩),请重试");
            return;
        }

        if (!hasNetWork()) {
            view.netWorkError();
            return;
        }

        // The three values travel as query parameters of a GET request.
        RequestParams params = new RequestParams("http://api.example/app/location/YOUR_ACCESS_KEY/queryGpsVisit.do?");
        params.addQueryStringParameter("equipId", equipId);
        params.addQueryStringParameter("day", day);
        params.addQueryStringParameter("userId", ownerId);

        http.get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onError(Throwable throwable, boolean b) {
                // Any transport failure, not only a timeout, ends here with the same timeout
                // toast.
                Log.e("足迹页:获取足迹异常:", throwable.toString());
                view.dismissProgress();
                view.showToast("请求超时");
            }

            @Override
            public void onSuccess(String s) {
                view.dismissProgress();
                try {
                    // A reply without a "results" key makes getString throw, so it falls to the
                    // catch below and shows the parse-error toast.
                    JSONObject jsonObject = new JSONObject(s);
                    String result = jsonObject.getString("results");
                    // An empty list is recognised only as the text "[]"; it gives a toast naming
                    // the requested day instead of calling the view.
                    if (result == null || result.equals("[]")) {
                        view.showToast(day + "没有足迹");
                    } else {
                        // fastjson maps each array element to a FootMark; day is passed back so
                        // the view knows which day the list belongs to.
                        List<FootMark> markList = JSON.parseArray(result, FootMark.class);
                        view.loadOneDayLocationInfo(markList, day);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    view.showToast("解析异常(∩_∩),请重试");
                    Log.e("足迹解析json异常:", e.getMessage());
                }
            }

            @Override
            public void onCancelled(CancelledException e) {
                view.dismissProgress();
            }

            @Override
            public void onFinished() {
                // Runs after the outcome callbacks, so dismissProgress is called a second time
                // here; repeating it must be harmless.
                view.dismissProgress();
            }
        });

    }

    //获取成员上一次的位置信息
    public void getLastLocationInfo(String equipId, String ownerId) {
        // Only equipId is required, and unlike getFootMark no hasNetWork check is made, so an
        // offline device reaches onError and its timeout toast.
        if (equipId == null || equipId.equals("")) {
            view.showToast("请求异常(∩_∩),请重试");
            return;
        }

        // Sent as POST, but the values are added as query-string parameters rather than body
        // fields.
        RequestParams params = new RequestParams("http://api.example/app/location/YOUR_ACCESS_KEY/getLastLocation.do?");
        params.addQueryStringParameter("equipId", equipId);
        params.addQueryStringParameter("userId", ownerId);

        http.post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onError(Throwable throwable, boolean b) {
                Log.e("获取最后一次位置信息-请求失败:", throwable.toString());
                view.dismissProgress();
                view.showToast("请求超时");
            }

            @Override
            public void onSuccess(String s) {
                view.dismissProgress();
                // A null body only dismisses progress: no toast and no view update.
                if (s != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        // has() is checked first, so a missing "results" gives the no-data toast
                        // rather than the parse-error one.
                        if (jsonObject.has("results")) {
                            String resultJson = jsonObject.getString("results");
                            if (resultJson == null || resultJson.equals("[]")) {
                                view.showToast("没有获取到位置数据");
                            } else {
                                // Here "results" holds one JSON object, parsed into a single
                                // EquipLocationInfo rather than a list.
                                EquipLocationInfo model = JSON.parseObject(resultJson, EquipLocationInfo.class);
                                view.loadLastLocationInfo(model);
                            }
                        } else {
                            view.showToast("没有获取到位置数据");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        view.showToast("解析异常(∩_∩),请重试");
                        Log.e("获取最近位置信息json解析异常:", e.getMessage());
                    }
                }
            }

            @Override
            public void onCancelled(CancelledException e) {
                view.dismissProgress();
            }

            @Override
            public void onFinished() {
                view.dismissProgress();
            }
        });
    }

    //批量获取所有成员所在的位置
    public void getAllMemberLocation(String phones, String ownerId) {
        // Both phones and ownerId must be non-empty; phones goes to the server as one string.
        if (phones == null || phones.equals("") || ownerId == null || ownerId.equals("")) {
            view.showToast("请求异常(∩_∩),请重试");
            return;
        }
        if(hasNetWork()){
            // Unlike the other two methods, the values go in the POST body.
            RequestParams params = new RequestParams("http://api.example/app/location/YOUR_ACCESS_KEY/getBathLocation.do?");
            params.addBodyParameter("phones", phones);
            params.addBodyParameter("userId",ownerId);

            http.post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onFinished() {
                    view.dismissProgress();
                }

                @Override
                public void onCancelled(CancelledException e) {
                    view.dismissProgress();
                }

                @Override
                public void onError(Throwable throwable, boolean b) {
                    Log.e("获取批量定位位置信息-请求失败:", throwable.toString());
                    view.dismissProgress();
                    view.showToast("请求超时");
                }

                @Override
                public void onSuccess(String s) {
                    view.dismissProgress();
                    if (s != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            if (jsonObject.has("results")) {
                                String resultJson = jsonObject.getString("results");
                                // An empty array and a missing key both show the same parse-error
                                // toast used for malformed JSON.
                                if (resultJson == null || resultJson.equals("[]")) {
                                    view.showToast("解析异常(∩_∩),请重试");
                                } else {
                                    // Each array element becomes one EquipLocationInfo, delivered
                                    // to the view as a single list.
                                    List<EquipLocationInfo> model = JSON.parseArray(resultJson, EquipLocationInfo.class);
                                    view.loadAllMemberLocation(model);
                                }
                            }else {
                                view.showToast("解析异常(∩_∩),请重试");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            view.showToast("解析异常(∩_∩),请重试");
                            Log.e("获取批量位置信息json解析异常:", e.getMessage());
                        }
                    }
                }
            });
        }else {
            view.netWorkError();
        }
    }


}
