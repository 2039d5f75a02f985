/*
 * Abstract list adapter for items of type T that keeps its data in an AdapterAction and forwards
 * count, item, add, clear and inflate calls to it. addAll and clear also call
 * notifyDataSetChanged. Like BaseActivity, it launches requests through RequestHelper with itself
 * as observer. Every progress-dialog call is forwarded to the context when it implements
 * IActivityAction and skipped otherwise. Subclasses supply getView and override updateSuccess to
 * use results.
 */
package com.brabedor.imobile.client.common.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.brabedor.imobile.R;
import com.brabedor.imobile.client.common.base.inter.IActivityAction;
import com.brabedor.imobile.client.common.widget.CustomToast;
import com.brabedor.imobile.client.common.widget.ViewHolder;
import com.brabedor.imobile.framework.net.RequestHelper;
import com.brabedor.imobile.framework.net.observer.DataEngineObserver;
import com.brabedor.imobile.framework.net.params.SGRequestParams;
import com.brabedor.imobile.framework.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * BaseAdapter简单包装。简单数据解析，支持网络访问。
 * 
 * 默认封装列表的数据源。
 * 提供了默认的get/set/add/clear等封装方法
 * 
 * <article id="performance" title="获取视图的性能"> <p>
 * 处理View的创建、视图管理时费时的操作,应尽量避免在这里书写太多的代码。<br>
 * findViewById()方法是十分消耗时间的，页面处理逻辑应该避免任何getView()中调用findViewById()方法。<br>
 * 通常的做法是应该把子试图的对象保存到tag,这样提高ViewHolder列表对象的性能。<br>
 * ViewHolder只是临时保存ReusableView中所有子view对象，并没有什么神奇之处。<br>
 * </p> </article>
 */
public abstract class BaseAdapter<T> extends android.widget.BaseAdapter implements
        DataEngineObserver, IActivityAction {

    /**
     * Holds both the list and the context; every data method goes through it.
     */
    private AdapterAction<T> adapterAction;
    protected Context       context;

    public BaseAdapter(Context context) {
        init(context, new ArrayList<T>());
    }

    public BaseAdapter(Context context, List<T> list) {
        init(context, list);
    }

    private void init(Context context,List<T> list) {
        adapterAction = new AdapterAction<>(context, list);
        
        // The context is read back from AdapterAction rather than taken from the argument, so
        // getContext reports what AdapterAction holds.
        this.context = adapterAction.getContext();
    }


    public Context getContext() {
        return context;
    }

    /**
     * 向列表尾部添加多个元素
     */
    public void addAll(List<T> list) {
        adapterAction.addAll(list);
        notifyDataSetChanged();
    }

    /** 清空列表~~ */
    public void clear() {
        adapterAction.clear();
        notifyDataSetChanged();
    }

    /** 获取列表数据源 */
    public List<T> getList() {
        return adapterAction.getList();
    }

    /** 设置列表数据源 */
    public void setList(List<T> list) {
        // Unlike addAll and clear, this does not call notifyDataSetChanged. Callers must notify
        // the adapter themselves to refresh the view.
        adapterAction.setList(list);
    }

    /** 获取子视图 */
    protected <V extends View> V get(View view, int id) {
        return ViewHolder.get(view, id);
    }

    @Override
    public int getCount() {
        return adapterAction.getCount();
    }

    /**
     * 获取指定位置的对象
     * 
     * @param position
     */
    @Override
    public T getItem(int position) {
        return adapterAction.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow positions rather than items. For example,
        // after clear and addAll, a different item at position 0 still has id 0.
        return position;
    }

    /**
     * 加载布局文件
     * 
     * @param layout
     * @return View
     */
    protected View inflate(int layout) {
        // A null parent means the root's layout_* attributes are not applied. Use the two-argument
        // overload to inflate against the list's parent.
        return adapterAction.inflate(layout, null);
    }

    // ------------------网络请求begin---------------------------------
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
        // The returned id lets updateSuccess tell this request apart from others the adapter has
        // launched.
        launchRequest(taskID, params, mEntityClass);
        return taskID;
    }

    /**
     * 直接使用RequestHelper发送网络请求，将不会对返回结果做任何效验
     * 
     * @param taskID 交易标识码
     * @param requestParams 网络请求参数
     * @param mEntityClass
     */
    protected void launchRequest(String taskID, SGRequestParams requestParams,
                                 Class<?> mEntityClass) {
        // The adapter, not its activity, is the observer, so the callbacks below run on the
        // adapter.
        RequestHelper.getInstance().launchRequest(this, taskID, requestParams, mEntityClass);
    }

    /**
     * 加载布局文件
     * 
     * @param layout
     * @return View
     */
    protected View inflate(int layout, ViewGroup parent) {
        return adapterAction.inflate(layout, parent);
    }

    /**
     * 请求返回数据成功,用于刷新数据列表
     * @param mTaskId
     * @param mEntity
     */
    public void updateSuccess(String mTaskId, Object mEntity) {
    }

    /** 请求返回数据失败 */
    public void updateError(String mTaskId, String mException) {
        // Dialog handling goes through the context, so the dialog dismissed is the hosting
        // activity's dialog.
        dismissProgressDialog();
        CustomToast.longShow(mException);
    }

    /** Http请求失败 */
    public void updateHttpFail(String mTaskId, String mError) {
        dismissProgressDialog();
        CustomToast.longShow(R.string.network_connect_fail);
    }
    // ------------------网络请求end---------------------------------

    // -------------------弹出层begin----------------------------------
    public void showProgressDialog() {
        // With a context that does not implement IActivityAction, such as an application context,
        // all four dialog methods do nothing.
        if (getContext() instanceof IActivityAction) {
            ((IActivityAction)getContext()).showProgressDialog();
        }
    }

    /**
     * 显示加载对话框
     */
    public void showProgressDialog(String msg) {
        if (getContext() instanceof IActivityAction) {
            ((IActivityAction)getContext()).showProgressDialog(msg);
        }
    }

    public void showProgressDialog(String msg, boolean isCanceledOnTouchOutside) {
        if (getContext() instanceof IActivityAction) {
            ((IActivityAction)getContext()).showProgressDialog(msg, isCanceledOnTouchOutside);
        }
    }

    public void dismissProgressDialog() {
        if (getContext() instanceof IActivityAction) {
            ((IActivityAction)getContext()).dismissProgressDialog();
        }
    }
    // -------------------弹出层end----------------------------------

}
