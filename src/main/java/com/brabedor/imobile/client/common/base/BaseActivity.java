/*
 * Base activity that registers with SGApplication on create and unregisters on destroy. It sends
 * network requests through RequestHelper with itself as the observer, so results arrive in
 * updateSuccess, updateError or updateHttpFail. It wraps a custom title bar through
 * CustomTitleHelper and owns one lazily created loading dialog, which adapters and fragments reach
 * through IActivityAction. Window features must be requested before content is set. setCustomTitle
 * or setTitleHelper must run before any title setter, since those all use mTitleHelper.
 */
package com.brabedor.imobile.client.common.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.brabedor.imobile.R;
import com.brabedor.imobile.SGApplication;
import com.brabedor.imobile.client.common.base.inter.IActivityAction;
import com.brabedor.imobile.client.common.widget.CustomTitleHelper;
import com.brabedor.imobile.client.common.widget.CustomToast;
import com.brabedor.imobile.client.common.widget.DataLoadingProgressDialog;
import com.brabedor.imobile.framework.net.RequestHelper;
import com.brabedor.imobile.framework.net.observer.DataEngineObserver;
import com.brabedor.imobile.framework.net.params.SGRequestParams;
import com.brabedor.imobile.framework.util.Dictitem;
import com.brabedor.imobile.framework.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity的基类， 实例了一些常用的功能：
 * <p/>
 * 1;TitleHelper 2;网络请求的实例化 3：异常处理
 */
public class BaseActivity extends Activity implements DataEngineObserver, IActivityAction {

    /** 自定义标题的帮助类 */
    private CustomTitleHelper      mTitleHelper;

    /**
     * Built on the first showProgressDialog call and reused after that. Its
     * cancel-on-touch-outside setting is fixed by that first call.
     */
    private DataLoadingProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 添加监听
        SGApplication.getInstance().pushActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses any showing dialog before the window goes away. Then it unregisters this
        // activity so finishAllActivity no longer reaches it, and cancels the requests that have
        // this activity as their observer.
        dismissProgressDialog();
        // 移除监听
        SGApplication.getInstance().removeActivity(this);

        // 去除所有的这个类的请求
        RequestHelper.getInstance().cancelRequest(this);
    }

    /** 自定义标题--标题帮助类 */
    protected CustomTitleHelper getTitleHelper() {
        // Null until setCustomTitle or setTitleHelper has run.
        return mTitleHelper;
    }

    protected void setTitleHelper(CustomTitleHelper titleHelper) {
        mTitleHelper = titleHelper;
    }

    // 处理标题,拼装标题
    protected void handleTitle(String subtitle, String title) {
        // Builds "title", two spaces, then "subtitle", and sizes only the subtitle. For example,
        // title "Orders" and subtitle "3" give start 8 (6 characters plus 2 spaces) and end 9, so
        // only "3" gets the smaller size.
        SpannableStringBuilder style = new SpannableStringBuilder();
        style.append(title).append("  ");
        int start = style.length();
        style.append(subtitle);
        int end = style.length();
        AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan((int) getResources().getDimension(R.dimen.pxtosp20));
        style.setSpan(sizeSpan, start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        mTitleHelper.getTitle().setText(style);
    }

    /** 隐藏Title */
    protected final void hideTitle() {
        // requestWindowFeature only takes effect before setContentView, so hideTitle and
        // setFullScreen belong early in onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /** 加载试图 */
    protected View inflate(int resource) {
        LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a null root, the layout_* attributes of the inflated root are not applied until the
        // view is added to a parent.
        return inflater.inflate(resource, null);
    }

    protected final void requestCustomTitle() {
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
    }

    /** 设置默认标题 */
    protected void setCustomTitle() {
        // Works only after requestCustomTitle. The helper is created afterwards so it can bind to
        // the title views now in the window.
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.layout_custom_title);
        mTitleHelper = new CustomTitleHelper(this);
    }

    protected final void setCustomTitle(int resource) {
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, resource);
        mTitleHelper = new CustomTitleHelper(this);
    }

    /** 全屏 */
    protected void setFullScreen() {
        hideTitle();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /** 自定义标题--设置标题 */
    @Override
    public void setTitle(int resId) {
        // These overrides send the platform title calls into the custom title, so they fail while
        // mTitleHelper is still null.
        mTitleHelper.setTitle(resId);
    }

    @Override
    public void setTitle(CharSequence title) {
        // Calling toString means a null title is not accepted here.
        mTitleHelper.setTitle(title.toString());
    }

    protected void setTitle(String title) {
        mTitleHelper.setTitle(title);
    }

    /** 自定义标题--设置标题右边箭头 */
    protected void setTitlePopup(List<Dictitem> popupContent) {
        // Passes this activity as the click callback only if it implements TitleJumpClick;
        // otherwise it passes null.
        TitleJumpClick titleJumpClick = null;
        if (this instanceof TitleJumpClick) {
            titleJumpClick = (TitleJumpClick)this;
        }
        mTitleHelper.setTitlePopup(popupContent, titleJumpClick);
    }

    /** 设置标题右边箭头 */
    protected void setTitlePopup(String[] popupContent) {
        // Each string fills both fields of its Dictitem. For example, {"A","B"} gives items
        // ("A","A") and ("B","B").
        List<Dictitem> popupList = new ArrayList<>();
        for (int i = 0; i < popupContent.length; i++) {
            Dictitem dictitem = new Dictitem(popupContent[i], popupContent[i]);
            popupList.add(dictitem);
        }
        setTitlePopup(popupList);
    }

    /** 标题右边点击跳转 */
    public interface TitleJumpClick {
        /**
         * 点击
         * @param listDictitem 跳转的实体
         */
        void onTitleClick(Dictitem listDictitem);
    }
    /** 自定义标题--设置标题END--------------------------------------- */

    // ----------------------------------网络请求处理 begin---------------------------------
    /**
     * 自动做状态检测的网络请求 使用指定的RequestParams
     * 
     * @param params 请求参数
     * @param clazz 返回的数据类型
     * @return 返回交易标识码
     */
    protected String launchRequest(SGRequestParams params, Class<?> clazz) {
        // 请求的标记
        String taskID = StringUtil.getSerialNumber();
        // The generated serial number tags the request. Callers match the returned id against the
        // taskid in the update callbacks.
        launchRequest(taskID, params, clazz);
        return taskID;
    }

    /**
     * 直接使用RequestHelper发送网络请求，将不会对返回结果做任何效验
     * 
     * @param taskid 交易表示符
     * @param params 网络请求参数
     * @param clazz 返回的数据类型
     */
    protected void launchRequest(String taskid, SGRequestParams params,
            Class<?> clazz) {
        // Passing this makes the activity the observer, and onDestroy cancels requests under that
        // same key.
        RequestHelper.getInstance().launchRequest(this, taskid, params, clazz);
    }

    /** 请求返回数据成功,用于刷新数据列表 */
    @Override
    public void updateSuccess(String taskid, Object result) {
    }

    /**
     * Both failure callbacks dismiss the dialog first and then show a long toast. updateError
     * shows the server message and updateHttpFail shows a fixed network-failure string.
     * updateSuccess does nothing here, so subclasses override it to use results.
     */
    @Override
    public void updateError(String taskid, String exceptionMsg) {
        dismissProgressDialog();
        CustomToast.longShow(exceptionMsg);
    }

    @Override
    public void updateHttpFail(String taskid, String errorMsg) {
        dismissProgressDialog();
        CustomToast.longShow(R.string.network_connect_fail);
    }
    // ----------------------------------网络请求处理 END------------------------------------------

    // ----------------------------------弹出层 begin------------------------------------------
    @Override
    public void showProgressDialog() {
        showProgressDialog("正在加载中...");
    }

    @Override
    public void showProgressDialog(String msg) {
        showProgressDialog(msg, true);
    }

    @Override
    public void showProgressDialog(String msg, boolean isCanceledOnTouchOutside) {
        // A finishing activity gets no dialog, which avoids attaching one to a window that is
        // going away.
        if (!isFinishing()) {
            if (progressDialog == null) {
                progressDialog = new DataLoadingProgressDialog(this, msg, isCanceledOnTouchOutside);
            }
            // If the dialog is already showing, the new message is not applied. For example, a
            // second call with different text leaves the first text on screen.
            if (!progressDialog.isShowing()) {
                progressDialog.setProgressText(msg);
                progressDialog.show();
            }
        }
    }

    @Override
    public void dismissProgressDialog() {
        if (null != progressDialog && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /** 隐藏软键盘 */
    protected void hideKeyboard() {
        InputMethodManager im = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        // When no view has focus there is no window token to use, so nothing is hidden.
        if (getCurrentFocus() != null) {
            im.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * 隐藏指定窗口的软键盘
     * 
     * @param windowToken 窗口
     */
    protected void hideKeyboard(IBinder windowToken) {
        if (windowToken != null) {
            InputMethodManager im = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(windowToken, 0);
        }
    }

    // ----------------------------------弹出层 END------------------------------------------

}
