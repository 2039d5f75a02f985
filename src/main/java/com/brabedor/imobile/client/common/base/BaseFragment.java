/*
 * Support fragment base that wraps the subclass layout inside a ViewSwitcher inflated from
 * layout_base_fragment and selects child 1. A final onViewCreated then calls onInitView. The host
 * activity, captured in onAttach, is used for inflation and, when it implements IActivityAction,
 * for every progress-dialog call. Requests go through RequestHelper with the fragment as observer.
 * They are cancelled, and the dialog dismissed, in onDestroyView.
 */
package com.brabedor.imobile.client.common.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ViewSwitcher;

import com.brabedor.imobile.R;
import com.brabedor.imobile.client.common.base.inter.IActivityAction;
import com.brabedor.imobile.client.common.base.inter.OnFragmentChangeListener;
import com.brabedor.imobile.client.common.widget.CustomToast;
import com.brabedor.imobile.framework.net.RequestHelper;
import com.brabedor.imobile.framework.net.observer.DataEngineObserver;
import com.brabedor.imobile.framework.net.params.SGRequestParams;
import com.brabedor.imobile.framework.util.StringUtil;

public abstract class BaseFragment extends Fragment implements DataEngineObserver,
        OnFragmentChangeListener {

    /** Fragment所对应的Activity */
    protected Activity  parentActivity;
    /** 状态切换器 */
    protected ViewSwitcher parent;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        //加载自定义的视图
        parent = (ViewSwitcher) inflate(R.layout.layout_base_fragment);
        // The switcher was inflated without a parent, so it has no layout params of its own; these
        // make it fill the container.
        parent.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT));
        //加载子类视图
        int resource = getContentView();
        // A resource id of zero or less adds no content view.
        if (resource > 0) {
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            // The content view is appended after whatever children the base layout declares.
            // setDisplayedChild(1) then selects the second child of the switcher.
            parent.addView(inflater.inflate(resource, null), params);
        }
        //默认状态
        parent.setDisplayedChild( 1);
        return parent;
    }
    @Override
    public final void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The method is final so subclasses cannot skip onInitView. The view already exists at
        // this point, so findViewById works inside onInitView.
        super.onViewCreated(view, savedInstanceState);
        // 初始化视图
        onInitView();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // onCreateView calls inflate, which needs parentActivity. The attach step always comes
        // before view creation in the fragment lifecycle.
        this.parentActivity = activity;
    }

    /** 子类内容布局的资源ID */
    public abstract int getContentView();

    /**
     * 初始化界面
     */
    public abstract void onInitView();

    /**
     * 获取View
     * 
     * @param id
     * @return View
     */
    protected final View findViewById(int id) {
        // getView returns null before onCreateView returns and after onDestroyView. This helper
        // therefore only works between those two calls.
        return getView().findViewById(id);
    }

    /** 隐藏键盘 */
    protected void hideKeyboard(IBinder windowToken) {
        if (windowToken != null) {
            InputMethodManager im = (InputMethodManager) getActivity().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(windowToken, 0);
        }
    }

    /** 加载视图 */
    protected View inflate(int resource) {
        // With a null parent the root layout params are dropped, which is why onCreateView sets
        // them on the switcher explicitly.
        return parentActivity.getLayoutInflater().inflate(resource, null);
    }

    // -----------------网络请求处理begin------------------------------
    /**
     * 自动做状态检测的网络请求 使用指定的RequestParams
     * 
     * @param params 请求参数
     * @param mEntityClass
     * @return 返回交易标识码
     */
    protected String launchRequest(SGRequestParams params, Class<?> mEntityClass) {
        // 请求的标记
        String taskID = StringUtil.getSerialNumber();
        // Unlike BaseActivity, both overloads call RequestHelper directly with the fragment as
        // observer, which matches the key used by cancelRequest in onDestroyView.
        RequestHelper.getInstance().launchRequest(this, taskID, params, mEntityClass);
        return taskID;
    }

    /**
     * 直接使用RequestHelper发送网络请求，将不会对返回结果做任何效验
     * 
     * @param taskID 交易标识码
     * @param params 网络请求参数
     * @param mEntityClass
     */
    protected void launchRequest(String taskID, SGRequestParams params, Class<?> mEntityClass) {
        RequestHelper.getInstance().launchRequest(this, taskID, params, mEntityClass);
    }

    public void updateSuccess(String mTaskId, Object mEntity) {
    }

    public void updateError(String mTaskId, String mException) {
        // The failure callbacks dismiss the host activity's dialog and then toast, in the same way
        // as BaseActivity.
        dismissProgressDialog();
        CustomToast.longShow(mException);
    }

    public void updateHttpFail(String mTaskId, String mError) {
        dismissProgressDialog();
        CustomToast.longShow(R.string.network_connect_fail);
    }
    // -----------------网络请求处理end-----------------------------------

    // ---------------------------弹出层begin----------------------------------
    protected void showProgressDialog() {
        // The dialog belongs to the host activity. When the host does not implement
        // IActivityAction, these calls do nothing.
        if (parentActivity instanceof IActivityAction) {
            ((IActivityAction)parentActivity).showProgressDialog();
        }
    }

    protected void showProgressDialog(String msg) {
        if (parentActivity instanceof IActivityAction) {
            ((IActivityAction)parentActivity).showProgressDialog(msg);
        }
    }

    protected void showProgressDialog(String msg, boolean isCanceledOnTouchOutside) {
        if (parentActivity instanceof IActivityAction) {
            ((IActivityAction)parentActivity).showProgressDialog(msg, isCanceledOnTouchOutside);
        }
    }

    protected void dismissProgressDialog() {
        if (parentActivity instanceof IActivityAction) {
            ((IActivityAction)parentActivity).dismissProgressDialog();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleanup happens when the view is torn down, not when the fragment is destroyed. A
        // fragment kept on the back stack has its requests cancelled even though it still exists.
        dismissProgressDialog();
        RequestHelper.getInstance().cancelRequest(this);
    }
    // ---------------------------弹出层end----------------------------------

    @Override
    public void onFragmentSelected() {

    }

}
