package com.brabedor.imobile.framework.net;

import com.brabedor.imobile.framework.exception.SGException;
import com.brabedor.imobile.framework.net.observer.DataEngineObserver;
import com.brabedor.imobile.framework.net.observer.Observable;
import com.brabedor.imobile.framework.util.log.LogUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * @ClassName: AbstractDataEngine
 * @Description: 抽象的网络连接类
 * <p>
 *
 * <br>
 */
public abstract class AbstractDataEngine implements Observable, DataEngineInterface {

    private static final String TAG = AbstractDataEngine.class.getSimpleName();

    /**
     * 注册的观察者队列
     */
    private static Map<String, DataEngineObserver> mObservers;

    /**
     * 每个taskid尚未返回结果的请求数
     */
    private static Map<String, Integer> mPending;

    /**
     * 是否正在加载的标志
     */
    private boolean mIsLoading;
    /**
     * Http请求返回的对象
     */
    private Object mHttpResponse;

    /**
     * 任务id标识
     */
    private String taskid;

    private String mResponseException;



    static {
        // The map is static and shared by every engine, keyed by taskid. Two engines with the same
        // taskid share one observer, which stays until the last of them has its result or a cancel
        // or unregister removes it for both.
        mObservers = new HashMap<>();
        mPending = new HashMap<>();
    }

    /**
     * 初始化所有参数
     */
    public AbstractDataEngine() {
        mIsLoading = false;
    }

    /**
     * <p>
     * Description: [注册观察者]
     * </p>
     *
     * @param taskid
     * @param callback
     * @see com.brabedor.imobile.framework.net.observer.Observable#registerObserver(String,
     * com.brabedor.imobile.framework.net.observer.DataEngineObserver)
     */
    @Override
    public final void registerObserver(String taskid, DataEngineObserver callback) {
        // Registering also rebinds this engine's taskid, so all later notifications use the last
        // id passed here.
        setTaskid(taskid);
        mObservers.put(taskid, callback);
        mPending.put(taskid, mPending.containsKey(taskid) ? mPending.get(taskid) + 1 : 1);
    }

    @Override
    public final void unRegisterObserver(String taskId) {
        mObservers.remove(taskId);
        mPending.remove(taskId);
    }

    /**
     * Counts one result for the taskid; true when no other request under it still waits for one.
     */
    protected final boolean lastPending(String taskId) {
        Integer pending = mPending.get(taskId);
        if (pending != null && pending > 1) {
            mPending.put(taskId, pending - 1);
            return false;
        }
        return true;
    }

    /**
     * <p>
     * Description: [通知观察者]
     * </p>
     *
     * @param taskId
     * @param code   0表成功，1表失败，其他表网络连接失败
     *               </p>
     * @see com.brabedor.imobile.framework.net.observer.Observable#notifyObservers(String, int)
     */
    @Override
    public final void notifyObservers(String taskId, int code) {
        // A missing observer (unregistered or cancelled) is tolerated: the update methods then
        // drop the notification silently.
        DataEngineObserver observer = mObservers.get(taskId);
        // Code 0 is success and 1 is a server or request error. Any other value, including 2, is
        // treated as a network failure.
        if (code == XutilsTask.REQUEST_SUCCESS_CODE) {
            updateSuccess(observer);
        } else if (XutilsTask.REQUEST_ERROR_CODE == code) {
            updateError(observer);
        } else {
            updateHttpFail(observer);
        }

    }

    /**
     * Observer exceptions are caught and logged so they do not propagate back into the network
     * callback.
     */
    private void updateSuccess(DataEngineObserver observer){
        try{
            if(observer != null)
                observer.updateSuccess(getTaskid(), getmHttpResponse());
        }catch(Exception e){
            LogUtil.e(TAG, "[updateSuccess]挂了......"+SGException.getErrorStack(e));
        }
    }

    private void updateError(DataEngineObserver observer){
        try{
            if(observer != null)
                observer.updateError(getTaskid(), getmResponseException());
        }catch(Exception e){
            LogUtil.e(TAG, "[updateError]挂了......"+SGException.getErrorStack(e));
        }
    }

    private void updateHttpFail(DataEngineObserver observer){
        try{
            if(observer != null)
                observer.updateHttpFail(getTaskid(), "网络连接失败，请检查网络~");
        }catch(Exception e){
            LogUtil.e(TAG, "[updateHttpFail]挂了......"+SGException.getErrorStack(e));
        }
    }

    /**
     * <p>
     * Description: [判断是否在加载]
     * </p>
     *
     * @return true 代表正在加载 false 代表未在加载
     */
    @Override
    public final boolean isLoading() {
        return mIsLoading;
    }

    /**
     * <p>
     * Description: [设置加载标志]
     * </p>
     *
     */
    public final void setLoading(boolean flag) {
        mIsLoading = flag;
    }

    /******************************* for 中间层***************************************/
    public Object getmHttpResponse() {
        return mHttpResponse;
    }

    public void setmHttpResponse(Object mHttpResponse) {
        this.mHttpResponse = mHttpResponse;
    }

    public String getmResponseException() {
        return mResponseException;
    }

    public void setmResponseException(String mResponseException) {
        this.mResponseException = mResponseException;
    }


    @Override
    public String getTaskid() {
        return taskid;
    }

    public void setTaskid(String taskid) {
        this.taskid = taskid;
    }
}
