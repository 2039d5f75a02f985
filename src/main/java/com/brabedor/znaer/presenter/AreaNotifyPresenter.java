/*
 * Runs the fence (围栏) requests for the UI: each public method checks its arguments, then network
 * availability, then sends one request through the shared xUtils HttpManager and passes the parsed
 * outcome to the AreaNotifyView. The list and detail queries are GET requests whose JSON "results"
 * field fastjson maps to AreaInfoEntity. State changes, create/modify and delete are POST requests
 * whose "code" or "state" field picks either a success callback or a retry toast. Transport errors
 * show the base class's timeout text and org.json errors its parse text. The presenter never calls
 * showProgress; it only dismisses it, and on most paths it does so more than once.
 */
package com.brabedor.znaer.presenter;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.brabedor.znaer.App;
import com.brabedor.znaer.model.AreaInfoEntity;
import com.brabedor.znaer.model.WamingInfo;

import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

/**
 * Des:围栏相关接口
 */

public class AreaNotifyPresenter extends BasePresenter{
    /**
     * Prefix for every log tag here; each method appends its own name or a description.
     */
    private String TAG="AreaNotifyPresenter:";
    /**
     * Sole receiver of results, toasts and the no-network notice; all callbacks below go through
     * it.
     */
    private AreaNotifyView view;
    public AreaNotifyPresenter(Context context,AreaNotifyView view) {
        super(context);
        this.view=view;
    }

    //根据手表id获取围栏列表
    public void loadAreaNotifyLists(String createrId,String equipId){

        // Null or empty ids stop before the network check. createrId is only validated here and is
        // not sent; the request uses equipId alone.
        if (createrId==null||createrId.equals("")||equipId==null||equipId.equals("")){
            view.showToast("参数错误");
            return;
        }else{
            if (!hasNetWork()){
                view.netWorkError();
            }else{
                RequestParams params = new RequestParams("http://fence.example/api/fence/YOUR_APP_KEY/queryGuardFences.do?");
                // The watch id goes out as the "bindId" query parameter.
                params.addQueryStringParameter("bindId",equipId);
                // xUtils calls onFinished after onSuccess, onError or onCancelled, so
                // dismissProgress runs twice per request and the view must tolerate repeated
                // calls.
                http.get(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onError(Throwable throwable, boolean b) {
                        view.dismissProgress();
                        Log.e(TAG+"loadAreaNotifyLists:",throwable.toString());
                        view.showToast(connectTimeOut);
                    }

                    @Override
                    public void onSuccess(String s) {
                        view.dismissProgress();
                        Log.e(TAG+"loadAreaNotifyLists:",s);
                        try {
                            final JSONObject jsonObject = new JSONObject(s);
                            // getString throws JSONException when "results" is absent, which lands
                            // in the catch below and shows the parse message.
                            String results = jsonObject.getString("results");
                            // An empty array returns without any view callback, so the view keeps
                            // whatever list it showed before.
                            if (results==null||results.equals("[]")){
                                return;
                            }
                            // fastjson turns each array element into an AreaInfoEntity.
                            List<AreaInfoEntity> areas = JSON.parseArray(results, AreaInfoEntity.class);
                             if (areas!=null){
                                 // null entries of the array are left out
                                 areas.removeAll(Collections.singleton(null));
                                 view.loadAreaListByEquipId(areas);
                             }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.e(TAG+"获取区域列表接口json解析异常",e.getMessage());
                            view.showToast(jsonParseException);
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

    //修改围栏状态
    public void updateEnclosureStatus(String enclosureId,int enclosureStatus){
        // Only the fence id is validated; any int status is accepted and sent.
        if (enclosureId==null||enclosureId.equals("")){
            view.showToast("参数错误");
            return;
        }
        if (!hasNetWork()){
            view.netWorkError();
            return;
        }else{
            RequestParams params = new RequestParams("http://fence.example/api/fence/YOUR_APP_KEY/setFenceState.do?");
            params.addBodyParameter("fenceId",enclosureId);
            // The int is sent as its decimal text, e.g. 1 becomes "1".
            params.addBodyParameter("state",enclosureStatus+"");
            http.post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onError(Throwable throwable, boolean b) {
                    view.dismissProgress();
                    Log.e(TAG+"updateEnclosureStatus:",throwable.toString());
                    view.showToast(connectTimeOut);
                }

                @Override
                public void onSuccess(String s) {
                    view.dismissProgress();
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        // getString also converts a numeric code to text, so a JSON 200 compares
                        // equal to "200".
                        String state = jsonObject.getString("code");
                        // Any code other than exactly "200" counts as not changed and ends with a
                        // retry toast.
                        if (state==null||!state.equals("200")){
                            view.showToast("状态未修改,请重试");
                            return;
                        }
                        view.updateAreaResult("已修改围栏状态");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.e(TAG+"updateEnclosureStatus:",e.getMessage());
                        view.showToast(jsonParseException);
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

    //添加或者修改围栏
    public void addOrUpdateAreaNotify(final AreaInfoEntity info){
        // Only a null entity is rejected here; its bound-device list must also be non-null,
        // because the loop below calls size() on it.
        if (info==null){
            view.showToast("参数错误");
            return;
        }
        if (!hasNetWork()){
            view.netWorkError();
        }else{

            List<WamingInfo> mlists = info.getBandEquip();
            StringBuffer buffer=new StringBuffer();
            // Joins the bound devices' equipIds with commas, e.g. ids "a" and "b" build "a,b," and
            // the trim below yields "a,b".
            for (int i=0;i<mlists.size();i++){
                buffer.append(mlists.get(i).getEquipId()+",");
            }
            String user_ids=buffer.toString();
            if (user_ids!=null){
                // An empty device list leaves "" and skips the trim. A single id such as "7" gives
                // "7,", which has length 2 and becomes "7".
                if (user_ids.length()>1){
                    user_ids=user_ids.substring(0,user_ids.length()-1);
                }
            }
            String url="";
            RequestParams params;
            // A non-null fenceId selects the modify endpoint and is sent with it; otherwise the
            // create endpoint is used without a fenceId.
            if(info.getFenceId()!=null){
                url="http://fence.example/api/fence/YOUR_APP_KEY/modify.do?";
                params=new RequestParams(url);
                params.addBodyParameter("fenceId",info.getFenceId());
            }else{
                url="http://fence.example/api/fence/YOUR_APP_KEY/create.do?";
                params=new RequestParams(url);
            }

            // Both endpoints get the same body fields; numeric getters are turned into text by
            // appending "".
            params.addBodyParameter("fenceName",info.getFenceName());
            params.addBodyParameter("state",info.getState()+"");
            params.addBodyParameter("warningType",info.getWarningType()+"");
            params.addBodyParameter("fenceType",info.getFenceType()+"");
            params.addBodyParameter("dailyStart",info.getDailyStart());
            params.addBodyParameter("dailyEnd",info.getDailyEnd());
            params.addBodyParameter("bandIds",user_ids);
            // The creator id comes from the app's stored "equipId" preference, with "" when it was
            // never saved.
            params.addBodyParameter("createId",App.mSharedPreferences.getString("equipId",""));
            params.addBodyParameter("area",info.getArea());
            http.post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onError(Throwable throwable, boolean b) {
                    view.dismissProgress();
                    Log.e(TAG+"addAreaNotify:",throwable.toString());
                    view.showToast(connectTimeOut);
                }

                @Override
                public void onSuccess(String s) {
                    // This endpoint reports success as "state" equal to "success", unlike the
                    // "code" checks used by the other requests.
                    if (s!=null){
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            String result = jsonObject.getString("state");
                            if(result==null||!result.equals("success")){
                                // The failure toast wording depends on the same fenceId test that
                                // chose the endpoint.
                                if(info.getFenceId()!=null){
                                    view.showToast("修改失败,请重试");
                                }else{
                                    view.showToast("添加失败,请重试");
                                }
                            }else if (info.getFenceId()!=null){
                               view.updateAreaResult("已修改");
                           }else{
                               view.addAreaResult("已添加");
                               // On create, "results" holds the new fence's id; a missing key here
                               // goes to the catch below after addAreaResult has already run.
                               String fenceId = jsonObject.getString("results");
                           }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.e(TAG+"添加或者修改围栏接口json解析异常:",e.getMessage());
                            view.showToast(jsonParseException);
                        }
                    }else{
                        if(info.getFenceId()!=null){
                            view.showToast("修改失败,请重试");
                        }else{
                            view.showToast("添加失败,请重试");
                        }
                    }
                    // Reached after every branch, including the catch, so progress is dismissed on
                    // every success path.
                    view.dismissProgress();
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

    //删除围栏
    public void deleteAreaNotify(String id){
        // Only null is rejected, so an empty id is still sent to the server.
        if (id==null){
            view.showToast("参数错误");
            return;
        }
        if (!hasNetWork()){
            view.netWorkError();
        }else{
            RequestParams params = new RequestParams("http://fence.example/api/fence/YOUR_APP_KEY/delete.do?");
            // The id travels in the query string even though the request is a POST.
            params.addQueryStringParameter("fenceId",id);
            http.post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onError(Throwable throwable, boolean b) {
                    view.dismissProgress();
                    Log.e(TAG+"deleteAreaNotify:",throwable.toString());
                    view.showToast(connectTimeOut);
                }

                @Override
                public void onSuccess(String s) {
                    view.dismissProgress();
                    if (s!=null){
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            String code = jsonObject.getString("code");
                            // Any code other than "200" ends the method here: "400" shows a retry
                            // toast, and every other code goes to deleteAreaResult with the
                            // timeout text rather than a toast.
                            if (code==null||!code.equals("200")){
                                if (code.equals("400")){
                                    view.showToast("删除失败，请重试");
                                }else{
                                    view.deleteAreaResult("请求超时");
                                }
                                return;
                            }
                            // Success is reported through deleteAreaResult, the same callback that
                            // also carries the non-400 failure text above.
                            view.deleteAreaResult("已删除");
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.e(TAG+"删除围栏接口json解析异常:",e.getMessage());
                            view.showToast(jsonParseException);
                        }
                    }else{
                        // A null body is treated like a timeout.
                        view.showToast(connectTimeOut);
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

    //查询围栏详情信息
    public void queryEnclosureDetailInfo(String enclosureId){
        if (enclosureId==null||enclosureId.equals("")){
            view.showToast("参数错误");
            return;
        }
        if (!hasNetWork()){
            view.netWorkError();
        }else{
            // The fence id is sent as the "fenceId" query parameter of a GET request.
            RequestParams params = new RequestParams("http://fence.example/api/fence/YOUR_APP_KEY/queryFenceDetail.do?");
            params.addQueryStringParameter("fenceId",enclosureId);
            http.get(params, new Callback.CommonCallback<String>() {
                @Override
                public void onError(Throwable throwable, boolean b) {
                    view.dismissProgress();
                    Log.e(TAG+"-queryEnclosureDetailInfo:",throwable.toString());
                    view.showToast(connectTimeOut);
                }

                @Override
                public void onSuccess(String s) {
                    if (s!=null){
                        Log.e(TAG+"queryEnclosureDetailInfo:",s);
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            String results = jsonObject.getString("results");
                            // The "results" object is mapped with fastjson and passed to the view
                            // without a null check.
                            AreaInfoEntity entity = JSON.parseObject(results, AreaInfoEntity.class);
                            view.queryDetailInfo(entity);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.e(TAG+"-queryEnclosureDetailInfo:",e.getMessage());
                            view.showToast(jsonParseException);
                        }
                    }
                    // Placed after the null check, so progress is also dismissed when the body is
                    // null.
                    view.dismissProgress();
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
