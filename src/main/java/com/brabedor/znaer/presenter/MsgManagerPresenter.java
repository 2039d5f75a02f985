/*
 * Loads a device's messages page by page and deletes single messages through HTTP POST requests,
 * reporting to a MsgManagerView. Both methods check connectivity with hasNetWork before sending
 * and dismiss progress in every callback. Replies are judged by their "state" field, where only
 * the text "success" counts as success; list results become MessageEntity objects through
 * fastjson. removeMsg carries the caller's list position through to the view so the matching row
 * can be dropped.
 */
package com.brabedor.znaer.presenter;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.brabedor.znaer.model.MessageEntity;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

public class MsgManagerPresenter extends BasePresenter {

    /**
     * Prefix joined with the method name to form log tags.
     */
    private final String TAG = "MsgManagerPresenter:";

    private MsgManagerView view = null;

    public MsgManagerPresenter(Context context, MsgManagerView view) {
        super(context);
        this.view = view;
    }

    //获取消息列表
    public void queryMsgLists(String equipId, String msgType, int currentPage, int pageSize) {
        // Only equipId is required; msgType is sent unchecked.
        if (equipId == null || equipId.equals("")) {
            view.showToast("请求异常(∩_∩),请重试");
            return;
        }

        if (!hasNetWork()) {
            view.netWorkError();
            return;
        }

        //请求
        RequestParams params = new RequestParams("http://api.example/app/msgLog/YOUR_ACCESS_KEY/getMsgList.do?");
        params.addBodyParameter("equipId", equipId);
        params.addBodyParameter("msgType", msgType);
        // Paging values travel as decimal text, so currentPage 2 and pageSize 20 send page=2 and
        // rows=20.
        params.addBodyParameter("page", currentPage + "");
        params.addBodyParameter("rows", pageSize + "");

        http.post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onError(Throwable throwable, boolean b) {
                // Any transport failure shows the timeout toast.
                view.dismissProgress();
                view.showToast("请求超时");
            }

            @Override
            public void onSuccess(String s) {
                view.dismissProgress();
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    String state = jsonObject.getString("state");
                    // A missing "state" key throws and reaches the catch; any value other than
                    // "success" shows a no-notifications toast.
                    if(state.equals("success")){
                        String results = jsonObject.getString("results");
                        // An empty page calls loadMsgResult with null rather than an empty list,
                        // so the view must handle null.
                        if(results == null || results.equals("[]")){
                            view.loadMsgResult(null);
                        }else {
                            List<MessageEntity> lists = JSON.parseArray(results, MessageEntity.class);
                            view.loadMsgResult(lists);
                        }
                    }else{
                        view.showToast("暂无系统通知");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    view.showToast("解析异常(∩_∩),请重试");
                    Log.e(TAG+"queryMsgLists:", e.getMessage());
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

    //删除消息
    public void removeMsg(String msgLogId, String equipId, final int position) {
        // No argument is required: each id is added only when non-empty, so with both empty the
        // request carries no body fields.
        if (!hasNetWork()) {
            view.netWorkError();
            return;
        } else {

            RequestParams params = new RequestParams("http://api.example/app/msgLog/YOUR_ACCESS_KEY/removeMsg.do?");
            if (equipId != null && !equipId.equals("")) {
                params.addBodyParameter("equipId", equipId);
            }
            if (msgLogId != null && !msgLogId.equals("")) {
                params.addBodyParameter("msgLogId", msgLogId);
            }

            http.post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onError(Throwable throwable, boolean b) {
                    view.dismissProgress();
                    view.showToast("请求超时");
                    Log.e(TAG+"removeMsg:", throwable.toString());
                }

                @Override
                public void onSuccess(String s) {
                    view.dismissProgress();
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        String result = jsonObject.getString("state");
                        // position never goes to the server; it only tells the view which row to
                        // remove after a success reply.
                        if (result.equals("success")) {
                            view.removeMsgResult("已删除",position);
                        } else {
                            view.showToast("删除失败");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.e("MsgManagerPresenter:removeMsg:", e.getMessage());
                        view.showToast("解析异常(∩_∩),请重试");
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
}
