/*
 * Drives the equipment-friend screens: each public method checks its ids, checks connectivity,
 * then sends one xUtils HTTP request through the inherited http client and reports back through
 * the EquipManagerView given to the constructor. Response bodies are read with org.json for the
 * state, code, description and results fields, and the results text is mapped with fastjson into
 * EquipInfo or MyNewFriend objects. Failures end in a toast or netWorkError, not a thrown
 * exception. None of these methods shows a progress indicator; each request ends with onFinished
 * dismissing it, and since xUtils calls onFinished after onSuccess, onError or onCancelled,
 * dismissProgress usually runs twice per request, so the view must tolerate repeated calls.
 */
package com.brabedor.znaer.presenter;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.brabedor.znaer.model.EquipInfo;
import com.brabedor.znaer.model.MyNewFriend;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

public class EquipManagerPresenter extends BasePresenter {

    /**
     * Receiver of every result; set once in the constructor and called from the async callbacks,
     * so it must stay usable until the requests finish.
     */
    private EquipManagerView view;
    /**
     * Prefix for log tags; several calls append a method name to it.
     */
    private final String TAG = "EqPresenter:";

    public EquipManagerPresenter(Context context,EquipManagerView view) {
        super(context);
        this.view = view;
    }

    //删除设备好友
    public void deleteEquip(String equipId, String friendEquipId, final int position){
        // Null or empty ids end here with the retry toast, before the connectivity check and
        // without building any request.
        if(equipId == null || equipId.equals("") ||
                friendEquipId == null || friendEquipId.equals("")){
            view.showToast("请求异常(∩_∩),请重试");
            return;
        }
        // Without network the view only gets netWorkError; no request is built and dismissProgress
        // is not called on this path.
        if (!hasNetWork()){
            view.netWorkError();
        }else{
            // Both ids go in the query string even though the request is a POST; the friend's id
            // travels as bandId.
            RequestParams params = new RequestParams("http://server.example/app/equip/YOUR_APP_ID/removeBandEquip.do?");
            params.addQueryStringParameter("equipId", equipId);
            params.addQueryStringParameter("bandId", friendEquipId);
            // position is captured as final so the success callback can hand it back and the view
            // can find the deleted row.
            http.post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onError(Throwable throwable, boolean b) {
                    Log.e(TAG+"删除好友失败:",throwable.toString());
                    view.dismissProgress();
                    view.showToast("请求超时");
                }

                @Override
                public void onSuccess(String s) {
                    view.dismissProgress();
                    writeLog("删除好友",true,s);
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        // getString throws JSONException when state is missing, which lands in the
                        // parse-error toast below; any state other than success shows the server's
                        // own description.
                        if (jsonObject.getString("state").equals("success")){
                            view.deleteEquipResult("已删除",position);
                        }else{
                            view.showToast(jsonObject.getString("description"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        view.showToast("解析异常(∩_∩),请重试");
                        Log.e("删除好友接口json解析异常:",e.getMessage());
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
    }
    //添加设备好友
    public void addEquip(String equipId, String friendEquipId){
        if(equipId == null || equipId.equals("") ||
                friendEquipId == null || friendEquipId.equals("")){
            view.showToast("请求异常(∩_∩),请重试");
            return;
        }
        if (!hasNetWork()){
            view.netWorkError();
        }else{
            // Unlike deleteEquip, the ids go in the form body, and the friend's id is sent as
            // applyId.
            RequestParams params = new RequestParams("http://server.example/app/equip/YOUR_APP_ID/applyEquip.do?");
            params.addBodyParameter("equipId",equipId);
            params.addBodyParameter("applyId", friendEquipId);
            http.post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onError(Throwable throwable, boolean b) {
                    view.dismissProgress();
                    view.showToast("请求超时");
                    Log.e(TAG+"addEquip:",throwable.toString());
                }

                @Override
                public void onSuccess(String s) {
                    view.dismissProgress();
                    try {
                        Log.e(TAG+"addEquip:",s);
                        JSONObject jsonObject = new JSONObject(s);
                        // code is checked before state: get throws JSONException if code is
                        // absent, and equals(201) matches only an Integer, so a numeric 201 in the
                        // body matches while a quoted "201" does not.
                        if(jsonObject.get("code").equals(201)){
                            view.showToast(jsonObject.getString("description"));
                        }else{
                            // Three outcomes: success reports that the request was sent, error
                            // shows the server's description, and any other state value is treated
                            // as a repeated application.
                            if (jsonObject.getString("state").equals("success")){
                                view.addEquipResult("已发送,请等待管理员同意");
                            }else if(jsonObject.getString("state").equals("error")){
                                view.showToast(jsonObject.getString("description"));
                            }else{
                                view.showToast("你已经申请过了,不可重复申请");
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        view.showToast("解析异常(∩_∩),请重试");
                        Log.e(TAG+"addEquip:",e.getMessage());
                    }

                }

                @Override
                public void onFinished() {
                    view.dismissProgress();
                }

                @Override
                public void onCancelled(CancelledException e) {
                    view.dismissProgress();

                }
            });

        }
    }
    //获取我的所有好友列表（不包括陌生人）
    public void loadMyEquipLists(final String equipId){
        if (equipId == null || equipId.equals("")){
            view.showToast("请求异常(∩_∩),请重试");
            return;
        }
        if (!hasNetWork()){
            view.netWorkError();
        }else{
            RequestParams params = new RequestParams("http://server.example/app/equip/YOUR_APP_ID/getFreindEquipList.do?");
            // The equipment id is sent under the userId key.
            params.addBodyParameter("userId",equipId);
            // This is the only GET among these requests; the others all use POST.
            http.get(params, new Callback.CommonCallback<String>() {
                @Override
                public void onError(Throwable throwable, boolean b) {
                    Log.e("获取我的所有好友(不包括陌生人)-请求失败:",throwable.toString());
                    view.dismissProgress();
                    view.showToast("请求超时");
                }

                @Override
                public void onSuccess(String s) {
                    // A null body does nothing here, and this onSuccess never dismisses progress
                    // itself, so the indicator is cleared only by onFinished.
                    if (s != null){
                        try {
                            JSONObject all = new JSONObject(s);
                            String resultsObj = all.getString("results");
                            List<EquipInfo> mobileUserList = new ArrayList<>();
                            // An empty JSON array yields an empty list rather than null, so on
                            // this path the view always receives a list.
                            if (resultsObj != null && !resultsObj.equals("[]")) {
                                List<EquipInfo> lists = JSON.parseArray(resultsObj, EquipInfo.class);
                                    if (lists.size() > 0){
                                        for (EquipInfo info:lists){
                                            // Entries whose equipType is P are collected and then
                                            // stripped, so the view gets only other equipment; for
                                            // example types [P, X, P] leave one entry.
                                            if (info.getEquipType().equals("P")){
                                                mobileUserList.add(info);
                                            }
                                        }
                                    }
                                if (mobileUserList.size() > 0){
                                    // removeAll compares with equals, so any entry equal to a
                                    // collected P entry is dropped as well.
                                    lists.removeAll(mobileUserList);
                                }
                                view.loadEquipLists(lists);
                            }else {
                                view.loadEquipLists(new ArrayList<EquipInfo>());
                            }

                        } catch (JSONException e) {
                            view.showToast("获取数据失败");
                            e.printStackTrace();
                            Log.e("查找好友json解析异常:", e.getMessage());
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
    }
    //获取设备详情
    public void getEquipDetail(String equipId,String masterEquipId){
        if(   equipId == null || equipId.equals("") ||
                masterEquipId == null || masterEquipId.equals("")){
            view.showToast("请求异常(∩_∩),请重试");
            return;
        }
        if (!hasNetWork()){
            view.netWorkError();
        }else{
            RequestParams params = new RequestParams("http://server.example/app/equip/YOUR_APP_ID/getEquipDetail.do?");
            params.addBodyParameter("equipId",equipId);
            // The master id is sent as userId alongside equipId.
            params.addBodyParameter("userId",masterEquipId);
            http.post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onError(Throwable throwable, boolean b) {
                    Log.e(TAG+"getEquipDetail:",throwable.toString());
                    view.dismissProgress();
                    view.showToast("请求超时");
                }

                @Override
                public void onSuccess(String s) {
                    view.dismissProgress();
                    if (s != null){
                        try {
                            writeLog(TAG+"设备详细信息:",true,s);
                            JSONObject all = new JSONObject(s);
                            // For an object value getString returns its JSON text, which fastjson
                            // then maps onto EquipInfo; an empty string falls to the timeout toast
                            // rather than a parse error.
                            String info = all.getString("results");
                            if (info !=null && !info.equals("")){
                                EquipInfo equipInfo = JSON.parseObject(info,EquipInfo.class);
                                view.loadEquipDetail(equipInfo);
                            }else {
                                view.showToast("请求超时");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.e(TAG+"getEquipDetail:",e.getMessage());
                            view.showToast("解析异常(∩_∩),请重试");
                        }
                    }
                }

                @Override
                public void onFinished() {
                    view.dismissProgress();

                }

                @Override
                public void onCancelled(CancelledException e) {
                    view.dismissProgress();

                }
            });

        }
    }
    public void searchEquip(String equipId, String equipCode) {
        if (equipId == null || equipId.equals("")){
            view.showToast("请求异常(∩_∩),请重试");
            return;
        }
        // equipCode may be empty but not null; only equipId is also checked for emptiness.
        if (equipCode == null){
            view.showToast("请求异常(∩_∩),请重试");
            return;
        }
        if (!hasNetWork()){
            view.netWorkError();
        }else{
            RequestParams params = new RequestParams("http://server.example/app/equip/YOUR_APP_ID/findEquidList.do?");
            params.addBodyParameter("userId", equipId);
            // The user id goes in the body while the search key goes in the query string.
            params.addQueryStringParameter("keyId", equipCode);
            writeLog("EqPresenter:",true,equipId);
            http.post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onError(Throwable throwable, boolean b) {
                    Log.e("查找好友-请求失败:", throwable.toString());
                    view.dismissProgress();
                    view.showToast("请求超时");
                }

                @Override
                public void onSuccess(String s) {
                    view.dismissProgress();
                    try {
                        writeLog("EqPresenter:",true,s);
                        JSONObject allResults = new JSONObject(s);
                        String persons= allResults.getString("results");
                        // Only the first parsed match is passed on; an empty array and an empty
                        // parse result both give the not-found toast.
                        if (persons != null && !persons.equals("[]")){
                            List<EquipInfo> friends = JSON.parseArray(persons,EquipInfo.class);
                            if (friends != null && friends.size() >0){
                                view.searchEquipResult(friends.get(0));
                            }else{
                                view.showToast("没搜索到设备");
                            }
                        }else {
                            view.showToast("没搜索到设备");
                        }
                    } catch (JSONException e) {
                        // A malformed body or missing results key shows a serial-specific toast
                        // here instead of the generic parse toast used by the other methods.
                        e.printStackTrace();
                        view.showToast("该设备串号不存在");
                        Log.e("查找好友json解析异常:", e.getMessage());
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
    }

    public void permitEquip(String applyEquipId, final int state, final int position) {
        // A negative position is rejected up front because it is handed back to the view to locate
        // the audited row.
        if (applyEquipId == null || applyEquipId.equals("") || position <0){
            view.showToast("请求异常(∩_∩),请重试");
            return;
        }
        if (!hasNetWork()){
            view.netWorkError();
        }else{
            RequestParams params = new RequestParams("http://server.example/app/equip/YOUR_APP_ID/auditEquip.do?");
            params.addBodyParameter("applyId", applyEquipId);
            // state is sent as its decimal string, so 1 becomes "1".
            params.addBodyParameter("state",state+"");
            http.post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onError(Throwable throwable, boolean b) {
                    view.dismissProgress();
                    view.showToast("请求超时");
                    writeLog(TAG,true,throwable.toString());
                }

                @Override
                public void onSuccess(String s) {
                    view.dismissProgress();
                    writeLog(TAG,true,s);
                            try {
                                JSONObject jsonObject = new JSONObject(s);
                                if (jsonObject.getString("state").equals("success")){
                                    // Only state 1 is reported as accepted; any other value, such
                                    // as 2, is reported as rejected, and both only when the server
                                    // returns success.
                                    if (state == 1){
                                        view.permitEquipResult("已添加",position);
                                    }else{
                                        view.permitEquipResult("已拒绝",position);
                                    }
                                }else {
                                    view.showToast("审核失败，请重试");
                                }
                            }catch (JSONException e){
                                e.printStackTrace();
                                view.showToast("解析异常(∩_∩),请重试");
                                Log.e(TAG+"permit:",e.getMessage());
                            }
                }

                @Override
                public void onFinished() {
                    view.dismissProgress();

                }

                @Override
                public void onCancelled(CancelledException e) {
                    view.dismissProgress();

                }
            });
        }
    }

    public void getApplyList(String userId,final String equipId){
        // Only null is rejected here; an empty userId is still sent.
        if (userId == null){
            view.showToast("请求异常(∩_∩),请重试");
            return;
        }
        if (!hasNetWork()){
            view.netWorkError();
        }else{
            final RequestParams params = new RequestParams("http://server.example/app/equip/YOUR_APP_ID/getApplyEquipsList.do?");
            // userId is sent under the equipId key; the equipId parameter is used only to filter
            // the response.
            params.addBodyParameter("equipId", userId);
            http.post(params, new Callback.CommonCallback<String>() {
                // Errors here are toasted but not logged.
                @Override
                public void onError(Throwable throwable, boolean b) {
                    view.dismissProgress();
                    view.showToast("请求超时");
                }

                @Override
                public void onSuccess(String s) {
                    view.dismissProgress();
                    // Three buckets collect entries that are stripped from the parsed list in
                    // turn; whatever survives all three passes goes to the view.
                    List<MyNewFriend> waitForAccept = new ArrayList<MyNewFriend>();
                    List<MyNewFriend> mobileApply = new ArrayList<>();
                    List<MyNewFriend> otherEquipApply = new ArrayList<>();
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        String results = jsonObject.getString("results");
                        writeLog("EqPresenter:getMyNewFriend:",true,results);
                        if (results != null && !results.equals("[]")) {
                            List<MyNewFriend> allMyNewFriend = JSON.parseArray(results,MyNewFriend.class);
                                if (allMyNewFriend.size() > 0){
                                    for (MyNewFriend myNewFriend : allMyNewFriend){
                                        // Pass one removes pending entries, those with status 0.
                                        if (myNewFriend.getStatus()==0){
                                            waitForAccept.add(myNewFriend);
                                        }
                                    }
                                }
                            if (waitForAccept.size() > 0){
                                allMyNewFriend.removeAll(waitForAccept);
                            }
                            // Pass two removes applications from equipment of type P, skipping
                            // entries whose type is null.
                            if (allMyNewFriend.size() > 0){
                                for (MyNewFriend myNewFriend : allMyNewFriend){
                                    if (myNewFriend.getApplyEquipType()!=null && myNewFriend.getApplyEquipType().equals("P")){
                                        mobileApply.add(myNewFriend);
                                    }
                                }
                            }
                            if (mobileApply.size() > 0){
                                allMyNewFriend.removeAll(mobileApply);
                            }
                            // Pass three removes applications whose applyEquipId is set and
                            // differs from equipId; a null applyEquipId is kept. Example: A(status
                            // 0), B(status 1, type P), C(status 1, type X, other id), D(status 1,
                            // type X, id equal to equipId) leave only D.
                            if (allMyNewFriend.size() > 0){
                                for (MyNewFriend myNewFriend : allMyNewFriend){
                                    if (myNewFriend.getApplyEquipId() != null &&
                                            !myNewFriend.getApplyEquipId().equals(equipId)){
                                        otherEquipApply.add(myNewFriend);
                                    }
                                }
                            }
                            if (otherEquipApply.size() > 0){
                                allMyNewFriend.removeAll(otherEquipApply);
                            }
                            // The list can be empty after filtering, and that empty list is
                            // passed, not null.
                            view.loadMyNewFriend(allMyNewFriend);
                        }else if (results.equals("[]")){
                            view.loadMyNewFriend(null);
                        }else {
                            view.showToast("解析异常(∩_∩),请重试");
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        view.showToast("解析异常(∩_∩),请重试");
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
    }
}
