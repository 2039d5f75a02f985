/*
 * First registration step: the user enters a mobile number, asks for a verification code through
 * UserManagerPresenter, and types the code back before moving on. The presenter answers through
 * the UserManagerView callbacks. getCode stores the returned code in tempCode and starts a
 * 120-second countdown that keeps the request button unclickable. next() treats a clickable
 * request button as an expired code, so the button's clickable state doubles as the code's
 * validity flag. A network error resets the button, the timer and the stored code. On success the
 * phone number goes to RegisterNextActivity and this screen finishes.
 */
package com.brabedor.znaer.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.brabedor.znaer.activity.MySwipeBackActivity;
import com.brabedor.znaer.presenter.UserManagerPresenter;
import com.brabedor.znaer.presenter.UserManagerView;
import com.brabedor.znaer.utils.Util;
import com.brabedor.znaerpub.R;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class RegisterActivity extends MySwipeBackActivity implements UserManagerView {

    private static final long timeOut = 120 * 1000;
    /**
     * The countdown lasts 120 s and ticks once per second.
     */
    private static final long totalTime = 120 * 1000;
    private static final long stepTime = 1000;


    @ViewInject(R.id.activity_title_name)
    private TextView titleView;
    @ViewInject(R.id.backBtn)
    private TextView backBtn;
    @ViewInject(R.id.get_checkcode)
    private TextView getCodeBtn;
    @ViewInject(R.id.register_next)
    private TextView nextBtn;
    @ViewInject(R.id.permiss_ischeck)
    private CheckBox checkBtn;
    @ViewInject(R.id.xieyi_remark)
    private TextView xieYiRemarkBtn;

    @ViewInject(R.id.phoneNumber)
    private EditText phoneNumber;
    @ViewInject(R.id.code_check)
    private EditText codeTxt;

    @ViewInject(R.id.register_scroll)
    private ScrollView scrollView;

    /**
     * Code returned by the server, compared with what the user types. Null means no code has been
     * requested yet or the last request failed.
     */
    private String tempCode = null;

    private BtnCountDownTimer countDownTimer;
    private UserManagerPresenter presenter = null;
    private android.os.Handler mHandler = new android.os.Handler();
    /**
     * Scrolls the form to its bottom. The touch listeners below post it with a 300 ms delay.
     */
    private Runnable run = new Runnable() {
        public void run() {
            scrollView.scrollTo(0, scrollView.getHeight());
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_layout);
        x.view().inject(this);
        titleView.setText(getString(R.string.register_one));
        // Stays disabled until the agreement check box is ticked, and the listener below keeps it
        // in step with the box.
        nextBtn.setEnabled(false);
        presenter = new UserManagerPresenter(this, this);

        codeTxt.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    mHandler.postDelayed(run, 300);
                }
                // Returning false leaves the touch unconsumed, so the EditText still takes focus
                // and places its cursor.
                return false;
            }
        });
        phoneNumber.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    mHandler.postDelayed(run, 300);
                }
                return false;
            }
        });
        checkBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                nextBtn.setEnabled(isChecked);
            }
        });
    }

    @Event(value = {R.id.backBtn, R.id.get_checkcode, R.id.register_next, R.id.xieyi_remark})
    private void btnClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                onBackPressed();
                break;
            case R.id.get_checkcode:
                getCode();
                break;
            case R.id.xieyi_remark:
                Intent intent = new Intent(this, ReadZnaerSerRemarkActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.in_to_right, R.anim.out_to_left);
                break;
            case R.id.register_next:
                if (checkBtn.isChecked()) {
                    nextBtn.setEnabled(true);
                    next();
                } else {
                    nextBtn.setEnabled(false);
                }
                break;
        }
    }

    /**
     * Checks the number on the device first. Only a non-empty number that passes Util.isMobileNO
     * reaches the presenter, and its answer arrives in getCode(String, long, String).
     */
    private void getCode() {
        final String phone = phoneNumber.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            showShortToast("请输入注册手机号码");
        } else if (!Util.isMobileNO(phone)) {
            showShortToast("请输入正确的手机号码");
        } else {
            showProgress();
            presenter.getCode(phone);
        }
    }

    /**
     * Restores the request button and clears the stored code, so next() asks for a fresh code.
     */
    private void requestDidFail() {
        getCodeBtn.setText(getString(R.string.get_verification_code));
        getCodeBtn.setClickable(true);
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        tempCode = null;
    }

    /**
     * Checks run in order: phone, requested code, typed code, expiry, match. Expiry is read from
     * the request button, which becomes clickable again once the countdown finishes or a request
     * fails.
     */
    private void next() {
        final String phone = phoneNumber.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            showShortToast("请输入注册手机号码");
        } else if (tempCode == null) {
            showShortToast("请获取验证码");
        } else {
            final String code = codeTxt.getText().toString().trim();
            if (TextUtils.isEmpty(code)) {
                showShortToast("请输入验证码");
            } else if (getCodeBtn.isClickable()) {
                showShortToast("验证码已过期,请重新获取");
            } else if (!code.equals(tempCode)) {
                showShortToast("请输入正确的验证码");
            } else {
                Intent mIntent = new Intent(this, RegisterNextActivity.class);
                mIntent.putExtra("phone", phone);
                startActivity(mIntent);
                // Finishing here means Back from the next step does not return to this screen.
                finish();
                overridePendingTransition(R.anim.in_to_right, R.anim.out_to_left);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Cancelled so no tick or finish callback touches the views after the screen is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void showToast(String txt) {
        showShortToast(txt);
    }

    @Override
    public void netWorkError() {
        showShortToast(getString(R.string.network_disconnection));
        requestDidFail();
    }

    @Override
    public void showProgress() {
        showProgressDialog();
    }

    @Override
    public void dismissProgress() {
        dismissProgressDialog();
    }

    /**
     * This screen only asks for codes, so these other view callbacks do nothing here.
     */
    @Override
    public void updatePwd(String result) {

    }

    @Override
    public void resetPwd(String result) {

    }

    @Override
    public void getCode(String code, long time, String status) {
        // The code is kept even when status is not "true". In that case no countdown starts and
        // the button stays clickable, so next() reports the code as expired.
        tempCode = code;
        if (status.equals("true")) {
            getCodeBtn.setClickable(false);
            countDownTimer = new BtnCountDownTimer(totalTime, stepTime);
            countDownTimer.start();
        }
    }

    @Override
    public void registerResult() {

    }

    @Override
    public void loginResult(String equipId) {

    }

    private class BtnCountDownTimer extends CountDownTimer {
        public BtnCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            getCodeBtn.setText(getString(R.string.get_verification_code));
            getCodeBtn.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Whole seconds left, truncated. For example, 8700 ms gives 8 and shows "(08)", while
            // 45000 ms shows "(45)", so the suffix has at least two digits.
            int timer = (int) (millisUntilFinished/ 1000);
            if(timer<10){
                getCodeBtn.setText(getString(R.string.get_verification_code) + "(0" + timer + ")");
            }else{
                getCodeBtn.setText(getString(R.string.get_verification_code) + "(" + timer + ")");
            }

        }

    }


}
