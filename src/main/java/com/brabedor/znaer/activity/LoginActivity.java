/*
 * Login screen. It prefills the account name from preferences, takes a name and password from a
 * registration broadcast, checks both fields, and sends the name with the password's upper-case
 * SHA-1 hex to UserManagerPresenter. On a login result it stores the session fields and
 * credentials in preferences, then opens HomeActivity and closes itself. Of the UserManagerView
 * callbacks, only the login, progress, toast and network ones do anything here.
 */
package com.brabedor.znaer.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.brabedor.znaer.App;
import com.brabedor.znaer.activity.login.RegisterActivity;
import com.brabedor.znaer.presenter.UserManagerPresenter;
import com.brabedor.znaer.presenter.UserManagerView;
import com.brabedor.znaer.utils.SHA1;
import com.brabedor.znaerpub.R;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 登录
 */
public class LoginActivity extends MySwipeBackActivity implements UserManagerView {

    /**
     * A sender must use this action and put the extras "loginName" and "password" for the receiver
     * below.
     */
    public static final String REGISTER_SUCCESS_ACTION = "RegisSuccseeBroadcastReceiver.success";

    @ViewInject(R.id.et_login_name)
    private EditText loginNameTxt;
    @ViewInject(R.id.et_login_pwd)
    private EditText pwdTxt;

    private UserManagerPresenter presenter;
    private String loginName;
    private String pwd;

    /**
     * Registered in onCreate and unregistered in onDestroy, so it fills the fields only while this
     * screen exists.
     */
    private final BroadcastReceiver registerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loginNameTxt.setText(intent.getStringExtra("loginName"));
            pwdTxt.setText(intent.getStringExtra("password"));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Must come after setContentView so that the ViewInject fields find their views.
        x.view().inject(this);
        presenter = new UserManagerPresenter(this, this);
        // Registered after injection because onReceive writes to the injected fields.
        registerReceiver(registerReceiver, new IntentFilter(REGISTER_SUCCESS_ACTION));
        // 被迫下线时带回的账号
        String pushLoginName = App.mSharedPreferences.getString("push_loginName", "");
        // A pending push_loginName wins. When it is empty the saved loginName is used, and the
        // field stays blank if neither exists.
        loginNameTxt.setText(!TextUtils.isEmpty(pushLoginName) ? pushLoginName
                : App.mSharedPreferences.getString("loginName", ""));
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(registerReceiver);
        super.onDestroy();
    }

    @Event({R.id.btn_login, R.id.tv_register})
    private void onClick(View v) {
        if (v.getId() == R.id.tv_register) {
            startActivity(new Intent(this, RegisterActivity.class));
            overridePendingTransition(R.anim.in_to_right, R.anim.out_to_left);
            return;
        }
        // Input is trimmed, so a value of only spaces is treated as empty.
        loginName = loginNameTxt.getText().toString().trim();
        pwd = pwdTxt.getText().toString().trim();
        if (TextUtils.isEmpty(loginName)) {
            showShortToast("请输入账号");
        } else if (TextUtils.isEmpty(pwd)) {
            showShortToast("请输入密码");
        } else {
            showProgress();
            // Locale.CHINA keeps upper-casing independent of the device locale. loginName and pwd
            // stay in fields because loginResult saves them later.
            presenter.login(loginName, SHA1.hex_sha1(pwd).toUpperCase(Locale.CHINA));
        }
    }

    @Override
    public void loginResult(String result) {
        try {
            // A missing key throws before commit, so nothing is written and the user stays on this
            // screen.
            JSONObject json = new JSONObject(result);
            // Clearing push_loginName makes the next launch prefill the normally saved loginName.
            App.mSharedPreferences.edit()
                    .putString("equipId", json.getString("equipId"))
                    .putString("userId", json.getString("userId"))
                    .putString("token", json.getString("token"))
                    .putLong("expirationTime", json.getLong("expirationTime"))
                    .putString("loginName", loginName)
                    .putString("password", pwd)
                    .remove("push_loginName")
                    .commit();
            startActivity(new Intent(this, HomeActivity.class));
            overridePendingTransition(R.anim.in_to_right, R.anim.out_to_left);
            // Finishing keeps Back on the home screen from returning here.
            finish();
        } catch (JSONException e) {
            showShortToast("解析异常(∩_∩),请重试");
        }
    }

    @Override
    public void showProgress() {
        showProgressDialog("正在登录...");
    }

    @Override
    public void dismissProgress() {
        dismissProgressDialog();
    }

    @Override
    public void showToast(String msg) {
        showShortToast(msg);
    }

    @Override
    public void netWorkError() {
        showShortToast(getString(R.string.network_disconnection));
    }

    @Override
    public void updatePwd(String result) {
    }

    @Override
    public void resetPwd(String result) {
    }

    @Override
    public void getCode(String code, long time, String status) {
    }

    @Override
    public void registerResult() {
    }
}
