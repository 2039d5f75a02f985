/*
 * Base for fragment-hosting screens that registers each screen with the application's activity
 * list, drives an optional custom title bar, issues network requests and shows a shared loading
 * dialog. onCreate pushes the activity; onDestroy closes the dialog, cancels requests and removes
 * the activity again. The title methods all go through mTitleHelper, which exists only after
 * setCustomTitle or setTitleHelper runs, so the custom title must be set up before any title call.
 * Requests name this activity as observer, so errors and HTTP failures come back through
 * updateError and updateHttpFail, which close the dialog and show a toast.
 */
package com.brabedor.imobile.client.common.base;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.FragmentActivity;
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
import com.brabedor.imobile.client.common.widget.AbsPopup;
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
 * 带Fragment的基类
 */
public class BaseFragmentActivity extends FragmentActivity implements
        DataEngineObserver, IActivityAction {
    /**
     * Null until setCustomTitle or setTitleHelper assigns it; every title method dereferences it
     * without a check.
     */
    private CustomTitleHelper mTitleHelper;
    /**
     * Created on the first showProgressDialog call and reused afterwards, so its back-key setting
     * is fixed at creation.
     */
    private DataLoadingProgressDialog mProgressDialog;
   
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with removeActivity in onDestroy; dropping either leaves the application's list
        // out of step with live screens.
        SGApplication.getInstance().pushActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes a still-visible dialog so it does not outlive the destroyed activity's window.
        dismissProgressDialog();
        // Cancels the requests registered with this activity as their observer.
        RequestHelper.getInstance().cancelRequest(this);
        SGApplication.getInstance().removeActivity(this);
    }

    protected CustomTitleHelper getTitleHelper() {
        return mTitleHelper;
    }

    protected void setTitleHelper(CustomTitleHelper titleHelper) {
        this.mTitleHelper = titleHelper;
    }

    /**
     * Shows mainTitle, two spaces, then secondTitle, with only secondTitle in the pxtosp20 size.
     * For "Main" and "Sub" the text is "Main  Sub", start is 6 and end is 9, so the span covers
     * "Sub" alone.
     */
    protected void handleTitle(final String secondTitle, final String mainTitle) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(mainTitle).append("  ");
        int start = builder.length();
        builder.append(secondTitle);
        int end = builder.length();
        // getDimension returns pixels, which is the unit AbsoluteSizeSpan takes by default.
        builder.setSpan(new AbsoluteSizeSpan((int) getResources().getDimension(
                R.dimen.pxtosp20)), start, end,
                Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        mTitleHelper.getTitle().setText(builder);
    }

    /**
     * requestWindowFeature only takes effect before setContentView, so this and requestCustomTitle
     * belong early in a subclass's onCreate.
     */
    protected final void hideTitle() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    protected View inflate(int layoutId) {
        return ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(layoutId, null);
    }

    protected final void requestCustomTitle() {
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
    }

    /**
     * setFeatureInt has to follow requestCustomTitle and setContentView. The helper is built
     * afterwards because its constructor looks up the title views in the window.
     */
    protected void setCustomTitle() {
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
                R.layout.layout_custom_title);
        mTitleHelper = new CustomTitleHelper(this);
    }

    protected final void setCustomTitle(int layoutId) {
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, layoutId);
        mTitleHelper = new CustomTitleHelper(this);
    }

    /**
     * Calls hideTitle, so it carries the same rule of running before setContentView.
     */
    protected void setFullScreen() {
        hideTitle();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    public void setTitle(int title) {
        mTitleHelper.setTitle(title);
    }

    /**
     * Converts to String and goes through the helper, which trims the text; a null title throws.
     */
    @Override
    public void setTitle(CharSequence title) {
        mTitleHelper.setTitle(title.toString());
    }

    protected void setTitle(String title) {
        mTitleHelper.setTitle(title);
    }

    /**
     * Generates a new task id with StringUtil.getSerialNumber and returns it so the caller can
     * keep it for this request.
     */
    protected String launchRequest(SGRequestParams requestParams,
            Class<?> entityClass) {
        String taskId = StringUtil.getSerialNumber();
        launchRequest(taskId, requestParams, entityClass);
        return taskId;
    }

    protected void launchRequest(String taskId,
            SGRequestParams requestParams, Class<?> entityClass) {
        // Passes this activity as the observer that receives the result callbacks.
        RequestHelper.getInstance().launchRequest(BaseFragmentActivity.this,
                taskId, requestParams, entityClass);
    }

    /**
     * Does nothing here; a result reaches a subclass only if it overrides this method.
     */
    @Override
    public void updateSuccess(String tag, Object obj) {
    }

    /**
     * 网络请求Error状态的回调
     */
    @Override
    public void updateError(String tag, String mErrorMsg) {
        dismissProgressDialog();
        CustomToast.longShow(mErrorMsg);
    }

    /**
     * 网络请求失败状态的回调
     */
    @Override
    public void updateHttpFail(String tag, String failMsg) {
        // failMsg is not shown; the user sees the fixed network_connect_fail string instead.
        dismissProgressDialog();
        CustomToast.longShow(R.string.network_connect_fail);
    }

    @Override
    public void showProgressDialog() {
        showProgressDialog("正在加载中...");
    }

    @Override
    public void showProgressDialog(String loadingMsg) {
        showProgressDialog(loadingMsg, true);
    }

    /**
     * Does nothing once the activity is finishing, and an already visible dialog keeps its current
     * text. For example, a first call with isCanback false followed by a call with true still
     * blocks back, because the dialog is built only once.
     */
    @Override
    public void showProgressDialog(String loadingMsg, boolean isCanback) {
        if (!isFinishing()) {
            if (mProgressDialog == null) {
                mProgressDialog = new DataLoadingProgressDialog(this, loadingMsg,
                        isCanback);
            }
            if (!mProgressDialog.isShowing()) {
                // The text is set before show because the dialog may have been created by an
                // earlier call with other text.
                mProgressDialog.setProgressText(loadingMsg);
                mProgressDialog.show();
            }
        }
    }

    @Override
    public void dismissProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * A null token is skipped; otherwise the keyboard attached to that window is hidden.
     */
    protected void hideKeyboard(IBinder token) {
        if (token != null) {
            InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(token, 0);
        }
    }

    protected void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Without a focused view there is no window token to pass, so nothing is hidden.
        if (getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(
                    getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Callback for an item picked from the title drop-down list.
     */
    public interface TitlePopClick {
        public void onTitleClick(Dictitem dictItem);
    }

    /**
     * 设置标题下拉列表
     */
    protected void setTitlePopup(final String[] strs) {
        // Each string becomes a Dictitem with the same value for both constructor arguments.
        List<Dictitem> list = new ArrayList<Dictitem>();
        for (String str : strs) {
            list.add(new Dictitem(str, str));
        }
        setTitlePopup(list);
    }

    protected void setTitlePopup(List<Dictitem> list) {
        // The activity becomes the listener only when it implements TitlePopClick; otherwise a
        // picked item only changes the title.
        TitlePopClick jumpClick = null;
        if (this instanceof TitlePopClick) {
            jumpClick = (TitlePopClick) this;
        }
        setTitlePopup(list, jumpClick);
    }

    public void setTitlePopup(final List<Dictitem> dictList,
            final TitlePopClick titlePopClick) {
        // Replaces the center click listener. Each click builds a new popup from the list as it
        // stands at that moment, anchored on the clicked view.
        mTitleHelper.setCenter(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // An empty list opens no popup.
                if (!dictList.isEmpty()) {
                    new AbsPopup(v, dictList) {
                        @Override
                        protected void onPopupItemClick(Dictitem dictItem) {
                            // The listener runs before the title changes, so it still sees the old
                            // title text.
                            if (titlePopClick != null) {
                                titlePopClick.onTitleClick(dictItem);
                            }
                            BaseFragmentActivity.this.setTitle(dictItem
                                    .getDictname());
                        }

                        @Override
                        protected void onPopupDismiss() {
                        }
                    }.show();
                }
            }
        });
    }
}
