/*
 * Feedback page: the user types text and submits it, sent with the stored equipId as userId. The
 * reply arrives in updateSuccess, which matches it against serialCommitSuggest. On success it
 * shows the custom view inflated once in init as an animated toast and clears the text; otherwise
 * it shows a short failure toast.
 */
package com.brabedor.znaer.activity.more;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brabedor.imobile.client.Config;
import com.brabedor.imobile.framework.net.params.SGRequestParams;
import com.brabedor.znaer.App;
import com.brabedor.znaer.activity.MySwipeBackActivity;
import com.brabedor.znaer.utils.ToastHelper;
import com.brabedor.znaerpub.R;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class SuggestionActivity extends MySwipeBackActivity {

    @ViewInject(R.id.activity_title_name)
    private TextView titleView;

    @ViewInject(R.id.backBtn)
    private TextView backBtn;

    @ViewInject(R.id.rightBtn)
    private TextView commitBtn;

    @ViewInject(R.id.et_text)
    private EditText etText;

    /**
     * Inflated once in init and reused for every success toast.
     */
    private View toastView;
    /**
     * Id of the latest submit request; callbacks with other ids are ignored.
     */
    private String serialCommitSuggest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.suggest_layout);

        x.view().inject(this);
        init();
    }

    private void init() {

        titleView.setText(getString(R.string.req_or_help));

        backBtn.setText(getString(R.string.more));
        toastView = LayoutInflater.from(this).inflate(R.layout.suggest_success_item, null);

        commitBtn.setText("反馈");
        commitBtn.setVisibility(View.VISIBLE);

    }

    @Event(value = { R.id.backBtn, R.id.rightBtn, R.id.btn_clear })
    private void onClick(View v) {

        switch (v.getId()) {
            case R.id.backBtn:
                this.onBackPressed();
                break;
            case R.id.rightBtn:
                // Text is trimmed before the check, so whitespace-only input counts as empty and
                // nothing is sent.
                if (TextUtils.isEmpty(etText.getText().toString().trim())) {
                    showShortToast(getString(R.string.suggest_empty));
                } else {
                    doCommitSuggestToNet();
                }
                break;
            case R.id.btn_clear:
                etText.setText("");
                break;
            default:
                break;
        }
    }

    /**
     * The progress dialog opened here is closed by both updateSuccess and updateError, whatever
     * the task.
     */
    private void doCommitSuggestToNet() {

        showProgressDialog(R.string.hold_on);

        String url = "http://sp2.server.example/app/msgLog/YOUR_APP_ID/feedbackInfo.do?";
        RequestParams params = new RequestParams(url);

        // A missing equipId is sent as an empty string; the request is still made.
        params.addBodyParameter("userId", App.mSharedPreferences.getString("equipId", ""));
        params.addBodyParameter("description", etText.getText().toString().trim());

        SGRequestParams reqParams = new SGRequestParams(Config.POST, params);
        this.serialCommitSuggest = launchRequest(reqParams, null);

    }

    @Override
    public void updateSuccess(String taskid, Object response) {
        super.updateSuccess(taskid, response);
        dismissProgressDialog();
        if (taskid.equals(serialCommitSuggest)) {
            try {
                JSONObject jsonObject = new JSONObject(response.toString());
                String state = jsonObject.getString("state");
                if (state.equals("success")) {

                    // Shows the success view with the PopToast animation and clears the box, so a
                    // second tap does not resend the same text.
                    ToastHelper.makeView(this, 1500, toastView).setAnimation(R.style.PopToast).show();
                    etText.setText("");

                } else {
                    showShortToast(getString(R.string.sorry));
                }

            } catch (JSONException e) {
                showShortToast("解析异常(∩_∩),请重试");
                Log.e("意见反馈页面json解析异常:", e.getMessage());
            }
        }

    }

    /**
     * Closes the dialog for any task, but shows the failure toast only for the feedback request.
     */
    @Override
    public void updateError(String taskid, String t) {
        dismissProgressDialog();
        if (taskid.equals(serialCommitSuggest)) {
            showShortToast("提交意见失败，请重试");
        }
    }

}
