/*
 * Second registration step: takes the phone number passed in the "phone" extra, collects a
 * nickname, a gender and a password typed twice, and registers through UserManagerPresenter.
 * registerFinish checks the fields in order and stops at the first failure with a toast. Only when
 * every check passes does it hash the password and call presenter.register. The presenter answers
 * through the UserManagerView callbacks, and registerResult broadcasts the login name and password
 * inside this app before closing the screen.
 */
package com.brabedor.znaer.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.brabedor.znaer.activity.MySwipeBackActivity;
import com.brabedor.znaer.presenter.UserManagerPresenter;
import com.brabedor.znaer.presenter.UserManagerView;
import com.brabedor.znaer.utils.SHA1;
import com.brabedor.znaer.utils.Util;
import com.brabedor.znaerpub.R;
import com.tencent.android.tpush.XGPushConfig;

import java.util.Locale;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class RegisterNextActivity extends MySwipeBackActivity implements UserManagerView {
    @ViewInject(R.id.activity_title_name)
    private TextView titleView;
    @ViewInject(R.id.backBtn)
    private TextView backBtn;
    @ViewInject(R.id.register_post)
    private TextView regPostBtn;
    @ViewInject(R.id.man_id)
    private RadioButton manBtn;
    @ViewInject(R.id.woman_id)
    private RadioButton womanBtn;
    @ViewInject(R.id.radio_grp)
    private RadioGroup groupBtn;
    @ViewInject(R.id.register_next_scroll)
    private ScrollView scrollView;

    @ViewInject(R.id.nickName)
    private EditText nickNameTxt;
    @ViewInject(R.id.seting_your_pwd)
    private EditText pwdTxt;
    @ViewInject(R.id.rebuild_your_pwd)
    private EditText rebuildPwdTxt;

    /**
     * Set from the intent in onCreate, and null if the extra is missing.
     */
    private String phone = null;
    /**
     * Kept from registerFinish so that registerResult can put the entered password into the
     * success broadcast.
     */
    private String pwd = null;
    private UserManagerPresenter presenter = null;
    private android.os.Handler mHandler = new android.os.Handler();
    /**
     * Scrolls the form to its bottom 300 ms after a finger lifts from either password field.
     */
    private Runnable run = new Runnable() {
        public void run() {
            scrollView.scrollTo(0, scrollView.getHeight());
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_next_layout);
        x.view().inject(this);
        titleView.setText(getString(R.string.register_one));
        phone = getIntent().getStringExtra("phone");
        presenter = new UserManagerPresenter(this, this);
        pwdTxt.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    mHandler.postDelayed(run, 300);
                }
                return false;
            }
        });

        rebuildPwdTxt.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    mHandler.postDelayed(run, 300);
                }
                return false;
            }
        });
    }

    @Event(value = {R.id.backBtn, R.id.register_post})
    private void btnClick(View v) {
        switch (v.getId()) {
            // Any id other than register_post, here the back button, leaves the screen.
            default:
                onBackPressed();
                break;
            case R.id.register_post:
                registerFinish();
                break;
        }
    }

    private void registerFinish() {
        String nickName = nickNameTxt.getText().toString().trim();
        if (TextUtils.isEmpty(nickName)) {
            showShortToast("请设置昵称");
        } else if (!Util.valiNickName(nickName)) {
            if (Util.hasSpecialNickChars(nickName))
                showShortToast("不要使用特殊字符，请重新输入");
            else
                showShortToast("昵称不能超过7个字符");

        } else {
            pwd = pwdTxt.getText().toString().trim();
            if (TextUtils.isEmpty(pwd)) {
                showShortToast("请设置你的登录密码");
            } else if (!Util.valiPwd(pwdTxt.getText().toString().trim())) {
                showShortToast("请输入6-16位密码");
            } else {
                String repwd = rebuildPwdTxt.getText().toString().trim();
                if (TextUtils.isEmpty(repwd)) {
                    showShortToast("请再次输入你的登录密码");
                } else if (!pwd.equals(repwd)) {
                    showShortToast("两次输入的密码不一致，请重新设定");
                } else {
                    // The SHA-1 hex digest is upper-cased with a fixed locale, so the result does
                    // not depend on the device language. The presenter receives this hash rather
                    // than the typed password.
                    String sha = SHA1.hex_sha1(pwd).toUpperCase(Locale.CHINA);
                    // Device token from the push configuration, sent along with the registration.
                    String tokenString = XGPushConfig.getToken(this);
                    showProgress();
                    // The phone number fills both the first and the third argument. Gender is 1
                    // when the male button is checked and 0 otherwise.
                    presenter.register(phone, sha, phone, manBtn.isChecked() ? 1 : 0, nickName, null, tokenString);

                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void showToast(String txt) {
        showShortToast(txt);
    }

    @Override
    public void netWorkError() {
        showShortToast(getString(R.string.network_disconnection));
    }

    @Override
    public void showProgress() {
        showProgressDialog("正在注册...");
    }

    @Override
    public void dismissProgress() {
        dismissProgressDialog();
    }

    /**
     * Registration uses only registerResult and the toast, progress and error callbacks, so these
     * stay empty.
     */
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
        showShortToast("注册成功,请牢记你的密码");
        Intent i = new Intent("RegisSuccseeBroadcastReceiver.success");
        i.putExtra("loginName", phone);
        i.putExtra("password", pwd);
        // Limits delivery to receivers in this app's own package.
        i.setPackage(getPackageName());
        sendBroadcast(i);
        finish();
        overridePendingTransition(R.anim.in_to_right, R.anim.out_to_left);
    }

    @Override
    public void loginResult(String equipId) {

    }

}
