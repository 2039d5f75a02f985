/*
 * Sends device updates as POST bodies: arbitrary fields, a new icon file, or a new name. Outcomes
 * are reported to an UpdateManagerView. Each method checks its arguments, calls netWorkError and
 * returns when hasNetWork() is false, then posts through the inherited http client with a
 * callback. Replies are parsed for a "state" field, and results reach the view through its three
 * result methods or through toasts. updateEquipInfo and updateEquipName post to the same update
 * endpoint, and the name method fixes which three fields are sent.
 */
package com.brabedor.znaer.presenter;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

public class UpdateManagerPresenter extends BasePresenter{
    /**
     * Prefix joined to method labels in log tags, for example
     * "UpdateManagerPresenter:updateEquipInfo:".
     */
    private final String TAG="UpdateManagerPresenter:";
    /**
     * Set once by the constructor, and every callback reports through it.
     */
    private UpdateManagerView view=null;
    public UpdateManagerPresenter(Context context, UpdateManagerView view) {
        super(context);
        this.view=view;
    }
    /**
     * 修改设备信息
     * */
    public void updateEquipInfo(HashMap<String,String> map){
        // Only null is refused. An empty map passes and produces a POST with no body fields.
        if(map==null){
            view.showToast("请求异常(∩_∩),请重试");
            return;
        }
        if(!hasNetWork()){
            view.netWorkError();
            return;
        }
        RequestParams params = new RequestParams("http://sp2.api.example/app/equip/YOUR_API_KEY/updateEquip.do?");
        // Each map entry becomes one form field named by its key. No particular key is required or
        // checked here.
        for (Map.Entry<String,String> entry : map.entrySet()) {
            params.addBodyParameter(entry.getKey(),entry.getValue());
        }
        http.post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Progress is not dismissed here. That is left to onFinished, which xUtils calls
                // after onError.
                Log.e(TAG+"updateEquipInfo:", ex.toString());
                view.showToast("请求超时");
            }
            @Override
            public void onSuccess(String result) {
                Log.e(TAG+"修改详细资料结果:", result);
                try {
                    JSONObject jo=new JSONObject(result);
                    String state=jo.getString("state");
                    if(state.equals("success")){
                        view.updateUserInfoResult(state);
                    }else{
                        // getString throws when description is absent. In that case the catch
                        // shows the parse toast, and the view receives no result for this failure.
                        Log.e("修改设备信息失败:", jo.getString("description"));
                        // Both branches pass the raw state, so the view must compare it with
                        // "success" itself.
                        view.updateUserInfoResult(state);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e(TAG+"updateEquipInfo:", e.getMessage());
                    view.showToast("解析异常(∩_∩),请重试");
                }
            }
            @Override
            public void onFinished() {
                view.dismissProgress();
            }
            @Override
            public void onCancelled(CancelledException cex) {
                view.dismissProgress();
            }

        });
    }
    /**
     *更新头像
     * */
    public void updateEquipIcon(String id,File fImage){
        if(id==null||id.equals("")){
            view.showToast("请求异常(∩_∩),请重试");
            return;
        }
        // The file must exist before the upload is built, and a missing file gets its own toast.
        if(fImage==null||!fImage.exists()){
            view.showToast("头像文件不存在");
            return;
        }
        if(!hasNetWork()){
            view.netWorkError();
            return;
        }
        RequestParams params = new RequestParams("http://sp2.api.example/app/equip/YOUR_API_KEY/updateEquipIcon.do?");
        // Adding a File makes xUtils send a multipart body, with the image under equipIcon and the
        // id as a text field.
        params.addBodyParameter("equipIcon", fImage);
        params.addBodyParameter("equipId",id);
        http.post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.e("更新头像异常:", ex.toString());
                view.showToast("请求超时");
            }
            @Override
            public void onCancelled(CancelledException cex) {

            }
            @Override
            public void onFinished() {

            }
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jo=new JSONObject(result);
                    String state=jo.getString("state");
                    if(state.equals("success")){
                        // On success the reply's results object must hold equipIcon. Only that
                        // string reaches the view, and a missing key throws into the catch.
                        result=jo.getJSONObject("results").getString("equipIcon");
                        view.updateIconResult(result);
                    }else{
                        // The server's description text is shown as the toast. If it is absent,
                        // the parse toast from the catch appears instead.
                        view.showToast(jo.getString("description"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    view.showToast("解析异常(∩_∩),请重试");
                    Log.e("更新个人头像接口json解析异常:", e.getMessage());
                }
            }

        });
    }
    /**
     * 修改设备名称
     * @param userId
     * @param equipId
     * @param equipName
     */
    public void updateEquipName(String userId, String equipId, String equipName) {
        // All three strings must be non-null and non-empty before anything is sent.
        if(userId==null||userId.equals("")||equipId==null||equipId.equals("")||equipName==null||equipName.equals("")){
            view.showToast("请求异常(∩_∩),请重试");
            return;
        }
        if(!hasNetWork()){
            view.netWorkError();
            return;
        }
        // Same endpoint as updateEquipInfo, here with the fixed field set userId, equipId and
        // equipName.
        RequestParams params = new RequestParams("http://sp2.api.example/app/equip/YOUR_API_KEY/updateEquip.do?");
        params.addBodyParameter("userId",userId);
        params.addBodyParameter("equipId",equipId);
        params.addBodyParameter("equipName",equipName);
        http.post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.e("更新设备名称异常:", ex.toString());
                view.showToast("请求超时");
            }
            @Override
            public void onSuccess(String result) {
                // Logged at error level under the bare tag, whatever the outcome.
                Log.e(TAG, result);
                try {
                    JSONObject jo=new JSONObject(result);
                    String state=jo.getString("state");
                    if(state.equals("success")){
                        // The view gets a fixed message rather than the reply. On failure a fixed
                        // toast is shown and description is never read.
                        view.updateEquipNameResult("修改名称成功");
                    }else{
                        view.showToast("修改名称失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    view.showToast("解析异常(∩_∩),请重试");
                    Log.e("更新设备名称接口json解析异常:", e.getMessage());
                }
            }
            @Override
            public void onFinished() {

            }
            @Override
            public void onCancelled(CancelledException cex) {

            }
        });

    }
}
