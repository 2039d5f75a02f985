/*
 * Callbacks that the account presenter calls with request outcomes; the progress, toast and
 * network-error calls come from the inherited BaseView.
 */
package com.brabedor.znaer.presenter;

/**
 * 账号相关界面的回调
 */
public interface UserManagerView extends BaseView {
    void updatePwd(String result);

    void resetPwd(String result);

    /** 服务器发出的验证码、有效秒数与是否已发送（"true"） */
    void getCode(String code, long time, String status);

    void registerResult();

    /** 登录成功：服务器返回的账号结果（JSON：equipId、userId、token、expirationTime） */
    void loginResult(String result);
}
