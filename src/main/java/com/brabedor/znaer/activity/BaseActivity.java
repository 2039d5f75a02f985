/*
 * Common base for the app's screens, covering lifecycle bookkeeping, app-update prompts, the
 * progress dialog, toasts, the soft keyboard, and push and analytics hooks. onCreate registers an
 * update receiver and a forced-logout receiver and adds the activity to App's list. onDestroy
 * dismisses the dialog, unregisters both receivers and removes the activity, so the two methods
 * must stay paired. Update prompts come either from checkVersionUpdate (HTTP fetch, JSON parse,
 * version compare) or from an update broadcast; both end in showUpdateDialog. The isExit flag, set
 * by the last check, decides whether that dialog offers "later" or "exit". launchRequest sends
 * work through RequestHelper, whose results come back to the DataEngineObserver callbacks; their
 * default error handling hides the dialog and shows a toast.
 */
package com.brabedor.znaer.activity;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.brabedor.imobile.framework.net.RequestHelper;
import com.brabedor.imobile.framework.net.observer.DataEngineObserver;
import com.brabedor.imobile.framework.net.params.SGRequestParams;
import com.brabedor.imobile.framework.util.StringUtil;
import com.brabedor.znaer.App;
import com.brabedor.znaer.model.AppVersionInfo;
import com.brabedor.znaer.serv.DownloadApkUtil;
import com.brabedor.znaer.utils.SdkUtil;
import com.brabedor.znaer.utils.ToastUtil;
import com.brabedor.znaer.utils.Util;
import com.brabedor.znaer.widget.CustomProgressDialog;
import com.brabedor.znaer.widget.UpDateDialog;
import com.brabedor.znaerpub.R;
import com.tencent.android.tpush.XGPushManager;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class BaseActivity extends FragmentActivity implements DataEngineObserver {
    /**
     * Created on first use by any showProgressDialog overload and shared by all of them; onDestroy
     * dismisses and clears it.
     */
    private CustomProgressDialog mProgressDialog = null;
    /**
     * Filled from the default display in onCreate; it is null if read before that.
     */
    private DisplayMetrics mDisplayMetrics;
    /**
     * True by default; a subclass can turn off keyboard hiding on outside touches with
     * setHideInputMethodOutSide(false).
     */
    private boolean hideInputMethodOutSide = true;
    private NotificationManager manager;
    private Notification notif;
    private PendingIntent pIntent;
    /**
     * Each activity instance owns its own receiver, registered in onCreate and unregistered in
     * onDestroy.
     */
    private OfflineBroadcastReceiver offlineReceiver = new OfflineBroadcastReceiver();
    public static final String UPDATE_VERSION_ACTION = "com.brabedor.znaerPub.versionUpdate";
    /** Only apps signed with this app's key hold it, so no other app can send the update action. */
    public static final String UPDATE_VERSION_PERMISSION = "com.brabedor.znaerpub.permission.VERSION_UPDATE";
    /**
     * Set by checkVersionUpdate from the server's constraint field (1 gives true). Read when
     * showUpdateDialog builds its negative button, so an update broadcast arriving before any
     * check offers "later".
     */
    private boolean isExit = false;
    private static final int NOTIFICATION_ID = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDisplayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
        // Window features must be requested before any content view is set; subclasses call
        // super.onCreate before setContentView, which keeps this order.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //接受更新版本广播
        IntentFilter filter = new IntentFilter(UPDATE_VERSION_ACTION);
        registerReceiver(updateAppReceiver, filter, UPDATE_VERSION_PERMISSION, null);
        IntentFilter offlineFilter = new IntentFilter(OfflineBroadcastReceiver.TAG);
        registerReceiver(offlineReceiver, offlineFilter);
        // Paired with App.popActivity in onDestroy, so App's list only holds activities that have
        // not been destroyed.
        App.addActivity(this);
    }

    @Override
    protected void onDestroy() {
        // Dismissing here prevents the dialog's window from leaking when the activity goes away
        // while it is still showing.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
        // Both receivers are unregistered exactly once, matching onCreate. Unregistering a
        // receiver that was never registered throws IllegalArgumentException, so these calls
        // depend on onCreate having completed.
        unregisterReceiver(updateAppReceiver);
        unregisterReceiver(offlineReceiver);
        super.onDestroy();
        App.popActivity(this);
    }

    private class OfflineBroadcastReceiver extends BroadcastReceiver {
        /**
         * The tag string is also the broadcast action the receiver filters on.
         */
        public final static String TAG = "OfflineBroadcastReceiver.offline";

        @Override
        public void onReceive(Context context, Intent receivedIntent) {
            // Every live BaseActivity has its own registered receiver, so one offline broadcast
            // makes each of them start LoginActivity and finish itself.
            if (receivedIntent != null && receivedIntent.getAction().equals(TAG)) {
                //用户被迫下线
                Intent intent = new Intent(BaseActivity.this, LoginActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.in_to_right, R.anim.out_to_left);
                finish();
            } else {
                Log.e("下线失败:", "下线失败");
            }
        }
    }

    private BroadcastReceiver updateAppReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reads the "description" and "url" extras from the broadcast and shows the same
            // dialog that checkVersionUpdate would.
            if (UPDATE_VERSION_ACTION.equals(intent.getAction())) {
                //响应APP版本更新响应
                String description = intent.getStringExtra("description");
                String apkUrl = intent.getStringExtra("url");
                showUpdateDialog(apkUrl, description);
            }
        }
    };

    /**
     * The positive button always starts an APK download from appUrl. The negative button depends
     * on isExit: forced updates offer only an exit, while others allow postponing.
     */
    public void showUpdateDialog(final String appUrl, String description) {
        UpDateDialog.Builder builder = new UpDateDialog.Builder(BaseActivity.this);
        builder.setMessage(description);
        builder.setTitle("版本更新");
        builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                //开始下载apk
                new DownloadApkUtil(BaseActivity.this).downloadApk(appUrl);
            }
        });
        if (isExit) {
            //不能稍后更新，必须立即更新
            builder.setNegativeButton("退出应用", new DialogInterface.OnClickListener() {
                // Sends a broadcast with the exit action and finishes this activity; any further
                // exit handling happens in whatever receives that action.
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    sendBroadcast(new Intent("com.brabedor.znaerPub.recevier.exit"));
                    finish();
                }
            });
        } else {
            builder.setNegativeButton("稍后更新", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }
        builder.create().show();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // 隐藏软键盘
        if (hideInputMethodOutSide && event.getAction() == MotionEvent.ACTION_UP) {
            View v = getCurrentFocus();
            if (SdkUtil.isShouldHideInput(v, event)) {
                SdkUtil.hideInputMethod(this, v);
            }
        }

        return super.dispatchTouchEvent(event);
    }

    public void setHideInputMethodOutSide(boolean flag) {
        hideInputMethodOutSide = flag;
    }

    public DisplayMetrics getmDisplayMetrics() {
        return mDisplayMetrics;
    }


    /**
     * Uses the top of the visible window frame. This can be 0, for example before layout, in which
     * case it reads the internal status_bar_height dimension by reflection. If that fails, the
     * stack trace is printed and 0 is returned.
     */
    public int getStatusHeight() {
        Rect frameRect = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(frameRect);
        int statusHeight = frameRect.top;
        if (0 == statusHeight) {
            // 从系统内部资源读取状态栏高度
            Class<?> dimenClass;
            try {
                dimenClass = Class.forName("com.android.internal.R$dimen");
                Object dimenInstance = dimenClass.newInstance();
                int resourceId = Integer.parseInt(dimenClass.getField("status_bar_height").get(dimenInstance).toString());
                statusHeight = getResources().getDimensionPixelSize(resourceId);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        return statusHeight;
    }

    /**
     * 显示信息
     *
     */
    public void showProgressDialog() {
        // The no-argument overload never sets a message, so the dialog keeps whatever text an
        // earlier call gave it.
        if (mProgressDialog == null) {
            mProgressDialog = new CustomProgressDialog(this);
            mProgressDialog.setCancelable(false);
        }
        mProgressDialog.show();
    }


    public void showProgressDialog(int resId) {
        if (mProgressDialog == null) {
            mProgressDialog = new CustomProgressDialog(this);
            mProgressDialog.setCancelable(false);
        }
        mProgressDialog.setMessage(getString(resId));
        mProgressDialog.show();
    }

    public void showProgressDialog(String msg) {
        if (mProgressDialog == null) {
            mProgressDialog = new CustomProgressDialog(this);
            mProgressDialog.setCancelable(false);
        }
        mProgressDialog.setMessage(msg);
        mProgressDialog.show();
    }

    /**
     * 取消显示信息
     *
     */
    public final void dismissProgressDialog() {
        // Does nothing when no dialog has been created or it is already hidden, so callers need no
        // state checks.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    public void hideKeyBoard() {
        // peekDecorView returns null before the window's decor exists, and in that case there is
        // nothing to hide.
        View view = this.getWindow().peekDecorView();
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) this
                    .getSystemService(INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * 封装获取焦点时是否显示键盘
     *
     * @param v
     * @param hasFocus
     */
    public void onFocusChange(View v, boolean hasFocus) {
        // 获得系统服务
        InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (hasFocus) {
            // SHOW_FORCED keeps the keyboard open until it is hidden explicitly, such as on the
            // focus loss handled below.
            im.showSoftInput(v, InputMethodManager.SHOW_FORCED);
        } else {
            // 隐藏软键盘
            im.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    /**
     * 显示短暂信息
     */
    public void showShortToast(String text) {
        ToastUtil.makeText(this, text, Toast.LENGTH_SHORT);
    }

    /**
     * 显示长时间信息
     */
    public void showLongToast(String text) {
        ToastUtil.makeText(this, text, Toast.LENGTH_LONG);
    }


    /**
     * Each resume notifies both push SDKs and analytics. Every subclass reports the same page name
     * "SplashScreen", and onPause ends that page.
     */
    protected void onResume() {
        super.onResume();
        XGPushManager.onActivityStarted(this);
        JPushInterface.onResume(this);

        MobclickAgent.onPageStart("SplashScreen");
        MobclickAgent.onResume(this);
    }


    protected void onPause() {
        super.onPause();
        XGPushManager.onActivityStoped(this);
        JPushInterface.onPause(this);

        MobclickAgent.onPageEnd("SplashScreen");
        MobclickAgent.onPause(this);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed already finishes the activity; the explicit finish and
        // overridePendingTransition apply the slide animation.
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_leftx);
    }

    /**
     * Fetches version info and shows the update dialog only when the response succeeds, names a
     * .apk path, and the server version compares newer. Any other outcome does nothing visible.
     */
    public void checkVersionUpdate() {
        String url = "http://update.example/app/version/YOUR_APP_ID/getVersion.do?";
        RequestParams params = new RequestParams(url);
        params.addBodyParameter("system", "android");
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String json) {
                JSONObject retJSON;
                try {
                    retJSON = new JSONObject(json);
                    // Requires state "success" and a "results" key; otherwise the response is
                    // ignored.
                    if (retJSON.getString("state").equals("success") && retJSON.has("results")) {
                        String versioninfo = retJSON.getString("results");
                        AppVersionInfo appVersionInfo = JSON.parseObject(versioninfo, AppVersionInfo.class);
                        String serVersion = appVersionInfo.getVersion();
                        if (serVersion != null) {
                            // Removes every "V" before comparing, e.g. server "V1.2.3" becomes
                            // "1.2.3".
                            if (serVersion.contains("V")) {
                                serVersion = serVersion.replace("V", "");
                            }
                        }
                        // isExit is updated on every successful parse, even if no dialog is shown
                        // afterwards.
                        if(appVersionInfo.getConstraint()==1){
                            isExit=true;
                        }else{
                            isExit=false;
                        }
                        // The path must be non-null, non-empty and end in ".apk" before versions
                        // are compared at all.
                        if (appVersionInfo.getApkPath() != null && !appVersionInfo.getApkPath().equals("")&&appVersionInfo.getApkPath().endsWith(".apk")) {
                            String description = appVersionInfo.getExplain();
                            String curVersion = Util.getVersionInfo(BaseActivity.this);
                            // The dialog appears only when both versions are known and
                            // Util.compareVersion(current, server) returns a negative value.
                            if (serVersion != null && curVersion != null && Util.compareVersion(curVersion, serVersion) < 0) {
                                // The download URL joins the update host, "app_apk" and the
                                // server's relative path with File.separator, which is "/" on
                                // Android.
                                String apkUrl = "http://update.example" + File.separator + "app_apk" + File.separator + appVersionInfo.getApkPath();
                                Log.e("新版本下载地址:", apkUrl);
                                showUpdateDialog(apkUrl, description);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("版本检测更新接口json解析错误:", e.getMessage());
                }
            }

            // Errors, cancellation and completion are ignored, so a failed check shows nothing to
            // the user.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * 异步请求
     */
    protected String launchRequest(SGRequestParams params, Class<?> t) {
        // Generates a fresh task id and returns it, so a subclass can match it in updateSuccess,
        // updateError or updateHttpFail.
        String taskId = StringUtil.getSerialNumber();
        launchRequest(taskId, params, t);
        return taskId;
    }

    /**
     * 异步请求
     */
    protected void launchRequest(String taskId, SGRequestParams params, Class<?> t) {
        // RequestHelper later reports the outcome for taskId to this activity's DataEngineObserver
        // methods.
        RequestHelper.getInstance().launchRequest(this, taskId, params, t);
    }


    /**
     * 异步请求成功,实现此方法，更新界面
     */
    @Override
    public void updateSuccess(String taskId, Object success) {

    }


    /**
     * 异步请求失败
     */

    @Override
    public void updateError(String taskId, String error) {
        // Default failure handling hides any progress dialog and shows a timeout toast; subclasses
        // override this for their own handling.
        dismissProgressDialog();
        showShortToast("请求超时");
    }

    @Override
    public void updateHttpFail(String taskId, String httpFail) {
        // Same as updateError, but the toast tells the user the network is unavailable.
        dismissProgressDialog();
        showShortToast("当前网络不可用，请检查网络");
    }
}
