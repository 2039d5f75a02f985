/*
 * Sends account requests (verification code, registration, login) and reports their outcomes to a
 * UserManagerView. Each public method builds RequestParams and hands them, with a ResultHandler,
 * to post, which checks the network, posts through the inherited http client and reads the JSON
 * reply. A reply whose state is "success" passes its results object to the handler. Any other
 * state shows the server's description, and failures show the inherited error messages. Every path
 * except onFinished dismisses the progress indicator.
 */
package com.brabedor.znaer.presenter;

import android.content.Context;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

/**
 * 账号：获取验证码、注册、登录
 */
public class UserManagerPresenter extends BasePresenter {
    private static final String TAG = "UserManagerPresenter:";
    private static final String BASE_URL = "http://server.example/app/user/";
    private UserManagerView view;

    public UserManagerPresenter(Context context, UserManagerView view) {
        super(context);
        this.view = view;
    }

    public void getCode(String phone) {
        RequestParams params = new RequestParams(BASE_URL + "getCode.do?");
        params.addQueryStringParameter("phone", phone);
        post(params, new ResultHandler() {
            @Override
            public void onResults(JSONObject results) throws JSONException {
                // code, time and status must all be present in results; if one is missing, a
                // JSONException is raised and post turns it into the parse-error toast.
                view.getCode(results.getString("code"), results.getLong("time"), results.getString("status"));
            }
        });
    }

    public void register(String loginName, String password, String mobileNumber, int gender, String nickName,
                         String equipIcon, String token) {
        RequestParams params = new RequestParams(BASE_URL + "register.do?");
        params.addQueryStringParameter("loginName", loginName);
        // The password goes in the request body, while all other fields go in the query string.
        params.addBodyParameter("password", password);
        params.addQueryStringParameter("mobileNumber", mobileNumber);
        params.addQueryStringParameter("gender", String.valueOf(gender));
        params.addQueryStringParameter("nickName", nickName);
        // The icon and the token are optional and are sent only when non-null.
        if (equipIcon != null) {
            params.addQueryStringParameter("equipIcon", equipIcon);
        }
        if (token != null) {
            params.addQueryStringParameter("token", token);
        }
        post(params, new ResultHandler() {
            @Override
            public void onResults(JSONObject results) {
                view.registerResult();
            }
        });
    }

    /** @param password 密码的SHA-1（大写） */
    public void login(String loginName, String password) {
        RequestParams params = new RequestParams(BASE_URL + "login.do?");
        params.addQueryStringParameter("loginName", loginName);
        params.addBodyParameter("password", password);
        post(params, new ResultHandler() {
            @Override
            public void onResults(JSONObject results) {
                // The whole results object goes to the view as JSON text, or as "{}" if the reply
                // had none.
                view.loginResult(results.toString());
            }
        });
    }

    private interface ResultHandler {
        void onResults(JSONObject results) throws JSONException;
    }

    /** 发送请求：state为success时交给handler，否则提示服务器的description */
    private void post(RequestParams params, final ResultHandler handler) {
        // With no network the request is not sent, and progress is dismissed so the screen is not
        // left waiting.
        if (!hasNetWork()) {
            view.dismissProgress();
            view.netWorkError();
            return;
        }
        http.post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                view.dismissProgress();
                try {
                    JSONObject json = new JSONObject(s);
                    if ("success".equals(json.getString("state"))) {
                        // optJSONObject is null when results is absent or is not an object, so the
                        // handler always receives an object, and register and login still succeed
                        // with an empty one.
                        handler.onResults(json.optJSONObject("results") != null ? json.getJSONObject("results") : new JSONObject());
                    } else {
                        view.showToast(json.getString("description"));
                    }
                } catch (JSONException e) {
                    Log.e(TAG, e.getMessage());
                    view.showToast(jsonParseException);
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                view.dismissProgress();
                Log.e(TAG, throwable.toString());
                view.showToast(connectTimeOut);
            }

            @Override
            public void onCancelled(CancelledException e) {
                view.dismissProgress();
            }

            @Override
            public void onFinished() {
            }
        });
    }
}
