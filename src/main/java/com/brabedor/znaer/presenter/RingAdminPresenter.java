/*
 * Manages who follows a device: one request loads the followers grouped by role, and the other
 * removes a follower. Both methods validate the user and device ids, check the network, post to
 * the server through the inherited http client, and report back only through RingAdminView. A
 * reply counts as successful only when its code field is the string 200. Progress is dismissed
 * when each request ends but is never shown here.
 */
package com.brabedor.znaer.presenter;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.brabedor.znaer.model.EquipInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

public class RingAdminPresenter extends BasePresenter {
    /**
     * Callback target, set in the constructor and used from the asynchronous callbacks.
     */
    private RingAdminView view;
    public static final String TAG="RingAdminPresenter:";

    public RingAdminPresenter(Context context,RingAdminView view) {
        super(context);
        this.view=view;

    }

    /**
     * Fetches the followers of a device as seen by userId. It passes them to loadWhoFocusTa as one
     * list ordered by rank, together with the caller's roleType from the reply.
     */
    public void loadWhoFocusTaEquipList(String userId,String equipId){
        if(equipId==null || equipId.equals("")||userId==null|| userId.equals("")){
        view.showToast("请求异常(∩_∩),请重试");
            return;
        }
        if(!hasNetWork()){
            view.netWorkError();
        }else {
            RequestParams params=new RequestParams("http://api.example/app/equip/YOUR_APP_KEY/getFocusers.do?");
            params.addQueryStringParameter("userId",userId);
            params.addQueryStringParameter("equipId",equipId);
            http.post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onError(Throwable throwable, boolean b) {
                    view.dismissProgress();
                    Log.e("loadWFTEquiplist:",throwable.toString());
                    view.showToast("请求超时");

                }

                @Override
                public void onSuccess(String s) {
                    view.dismissProgress();
                    try {
                        Log.e("loadWFTEquiplist",s);
                        JSONObject jsonObject=new JSONObject(s);
                        String code=jsonObject.getString("code");
                        if(code.equals("200")){
                            String results=jsonObject.getString("results");
                            // A results value of exactly [] means there is nothing to show, so no
                            // view callback follows; any other text is parsed as an object.
                            if(results!=null && !results.equals("[]")){
                                JSONObject reso=new JSONObject(results);
                                // normals and admins are read as arrays and superAdmin as a single
                                // object; these keys and roleType must all be present, or org.json
                                // throws into the catch below.
                                String normals=reso.getString("normals");
                                List<EquipInfo> normalList= JSON.parseArray(normals,EquipInfo.class);
                                String admins=reso.getString("admins");
                                List<EquipInfo> adminList= JSON.parseArray(admins,EquipInfo.class);
                                String superAdmin=reso.getString("superAdmin");
                                EquipInfo sAdmin=JSON.parseObject(superAdmin,EquipInfo.class);
                                int roleType=reso.getInt("roleType");

                                // Builds the merged list in rank order: super admin first, then
                                // admins, then normal followers. With one super admin, two admins
                                // and three normals, the list has six entries: the super admin at
                                // index 0, admins at 1–2 and normals at 3–5.
                                List<EquipInfo> lists=new ArrayList<>();
                                if(sAdmin!=null){
                                    lists.add(sAdmin);
                                }
                                if(adminList.size()>0){
                                    lists.addAll(adminList);
                                }
                                if(normalList.size()>0){
                                    lists.addAll(normalList);
                                }
                                view.loadWhoFocusTa(roleType,lists);
                            }
                        }else{
                            view.showToast("获取数据失败");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.e("loadWFTEquiplist:",e.getMessage());
                        view.showToast("解析异常(∩_∩),请重试");
                    }
                }

                @Override
                public void onCancelled(Callback.CancelledException e) {
                    view.dismissProgress();
                }

                // Runs after each of the other callbacks, so the dismissal done there is repeated
                // here.
                @Override
                public void onFinished() {
                    view.dismissProgress();
                }
            });

        }


    }
    /**
     * Removes focuserId from the followers of a device. position is not sent; it only comes back
     * through deleteFocusTa so the view can drop that row.
     */
    public void deleteFocusTa(String userId, String equipId, String focuserId, final int position){
        if(equipId==null || equipId.equals("")||userId==null|| userId.equals("")){
            view.showToast("请求异常(∩_∩),请重试");
            return ;
        }
        if(!hasNetWork()){
            view.netWorkError();
        }else{
            RequestParams params=new RequestParams("http://api.example/app/equip/YOUR_APP_KEY/removeFocuser.do?");
            params.addQueryStringParameter("userId",userId);
            params.addQueryStringParameter("equipId",equipId);
            params.addQueryStringParameter("focuserId",focuserId);
            http.post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onError(Throwable throwable, boolean b) {
                    view.dismissProgress();
                    view.showToast("请求超时");
                    Log.e("deleteFocusTa:",throwable.toString());
                }

                @Override
                public void onSuccess(String s) {
                    view.dismissProgress();
                    try {
                        JSONObject jsonObject=new JSONObject(s);
                        String code=jsonObject.getString("code");
                        // Only code 200 confirms the removal; any other code shows the failure
                        // toast.
                        if(code.equals("200")){
                            view.deleteFocusTa(position);
                        }else{
                            view.showToast("取消关注失败");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        view.showToast("解析异常(∩_∩),请重试");
                        Log.e("deleteFocusTa:",e.getMessage());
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
