/*
 * Pages through system messages of type "3" in a pull-to-refresh XListView, 15 rows per request.
 * page starts at 1: refresh resets it to 1, load-more raises it, and a failed request steps it
 * back so the next try asks for the same page. Each request stores its task id in
 * serialGetMsgList. updateSuccess parses results with fastjson into MessageEntity items, clears
 * SystemMsgAdapter first when page is 1, and appends the rest. The empty-state image shows
 * whenever the adapter holds nothing.
 */
package com.brabedor.znaer.activity.more;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.brabedor.imobile.client.Config;
import com.brabedor.imobile.framework.net.params.SGRequestParams;
import com.brabedor.imobile.framework.util.DateUtil;
import com.brabedor.imobile.framework.util.log.LogUtil;
import com.brabedor.znaer.activity.MySwipeBackActivity;
import com.brabedor.znaer.adapter.SystemMsgAdapter;
import com.brabedor.znaer.model.MessageEntity;
import com.brabedor.znaer.widget.xlistview.XListView;
import com.brabedor.znaerpub.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class SystemMsgActivity extends MySwipeBackActivity implements XListView.IXListViewListener {

    @ViewInject(R.id.activity_title_name)
    private TextView activityTitle;

    @ViewInject(R.id.backBtn)
    private TextView backBtn;

    @ViewInject(R.id.systen_msg_lists)
    private XListView listView;

    private SystemMsgAdapter mSysMsgAdapter;

    @ViewInject(R.id.no_system_msg)
    private ImageView noMsg;

    /**
     * Only the latest request id is kept, so a reply to an earlier request with another id is
     * ignored.
     */
    private String serialGetMsgList;

    private int page = 1;
    private final int rows = 15;

    private final static String TAG = SystemMsgActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.system_msg_notify_layout);
        x.view().inject(this);

        init();

        // Loads the first page right after setup, before any pull gesture.
        doGetMsgList("3", page, rows);
    }

    private void init() {

        activityTitle.setText(getString(R.string.sys_notify));
        backBtn.setText(getString(R.string.more));

        mSysMsgAdapter = new SystemMsgAdapter(this);
        listView.setAdapter(mSysMsgAdapter);
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(true);
        listView.setXListViewListener(this);
    }

    @Event(value = { R.id.backBtn })
    private void btnClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                this.onBackPressed();
                break;
            default:
                break;
        }
    }

    @Override
    public void onRefresh() {
        listView.setRefreshTime(DateUtil.getCurrentTime());
        // 刷新时从第一页重新加载
        page = 1;
        doGetMsgList("3", page, rows);
    }

    @Override
    public void onLoadMore() {
        // Raised before the request; the error callbacks undo this if the request fails.
        page++;
        doGetMsgList("3", page, rows);
    }

    /**
     * page and rows are sent as strings; for example page 2 with rows 15 asks for the second block
     * of 15 messages.
     */
    private void doGetMsgList(String type, int page, int rows) {

        showProgressDialog();

        String url = "http://sp2.server.example/app/msgLog/YOUR_APP_ID/getMsgList.do?";
        RequestParams params = new RequestParams(url);

        params.addBodyParameter("msgType", type);
        params.addBodyParameter("page", page+"");
        params.addBodyParameter("rows", rows+"");

        SGRequestParams reqParams = new SGRequestParams(Config.POST, params);
        this.serialGetMsgList = launchRequest(reqParams, null);
    }


    @Override
    public void updateSuccess(String taskid, Object response) {
        super.updateSuccess(taskid, response);
        dismissProgressDialog();
        if (taskid.equals(serialGetMsgList)) {
            // Both stopRefresh and stopLoadMore are called, since either gesture could have
            // started this request.
            stopSysMsgWait();

            try {
                JSONObject jsonObject = new JSONObject(response.toString());
                String state = jsonObject.getString("state");
                if (state.equals("success")) {
                    String jsonStr = jsonObject.getString("results");
                    // A literal "[]" passes null, which on page 1 clears the list and shows the
                    // empty image, and on later pages keeps the current rows.
                    if (jsonStr != null && !jsonStr.equals("[]")) {
                        List<MessageEntity> msgList = JSON.parseArray(jsonStr, MessageEntity.class);
                        dealGetMsgListSuccess(msgList);
                    }else {
                        dealGetMsgListSuccess(null);
                    }
                } else {
                    showShortToast("暂无系统通知");
                }
            } catch (JSONException e) {
                showShortToast("解析异常(∩_∩),请重试");
                LogUtil.e(TAG + "queryMsgLists:", e.getMessage());
            }

        }
    }
    @Override
    public void updateError(String taskid, String t) {
        super.updateError(taskid, t);
        dismissProgressDialog();
        if (taskid.equals(serialGetMsgList)) {
            stopSysMsgWait();
            // For example, a failed load-more from page 2 to 3 puts page back to 2; page never
            // drops below 1.
            if (page > 1) {
                page--;
            }
        }
    }

    @Override
    public void updateHttpFail(String taskid, String failMsg) {
        super.updateHttpFail(taskid, failMsg);
        dismissProgressDialog();
        if (taskid.equals(serialGetMsgList)) {
            stopSysMsgWait();
            if (page > 1) {
                page--;
            }
        }
    }

    /**
     * Page 1 replaces the adapter contents, while higher pages append to them.
     */
    private void dealGetMsgListSuccess(List<MessageEntity> msgList) {

        if (page == 1) {
            mSysMsgAdapter.clear();
        }

        if (msgList != null && msgList.size() > 0) {
            mSysMsgAdapter.addAll(msgList);
        }

        // Visibility depends on everything the adapter holds, not just this page, so an empty
        // later page keeps earlier rows visible.
        if (mSysMsgAdapter.getList() != null && mSysMsgAdapter.getList().size() > 0) {
            noMsg.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.GONE);
            noMsg.setVisibility(View.VISIBLE);
        }
    }

    private void stopSysMsgWait() {

        listView.stopRefresh();
        listView.stopLoadMore();
    }
}
