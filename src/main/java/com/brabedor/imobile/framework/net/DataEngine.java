package com.brabedor.imobile.framework.net;

import com.brabedor.imobile.SGApplication;
import com.brabedor.imobile.client.Config;
import com.brabedor.imobile.framework.json.GsonUtil;
import com.brabedor.imobile.framework.net.inter.IXutilsTaskCallBack;
import com.brabedor.imobile.framework.net.observer.DataEngineObserver;
import com.brabedor.imobile.framework.net.params.SGRequestParams;
import com.brabedor.imobile.framework.util.SystemManage;

/**
 * @ClassName: DataEngine
 * @Description: 网络请求引擎, 请求结果通知注册的观察者<br>
 * 基类只关注通用的部分.
 * <p>
 *
 * <br>
 */
public class DataEngine extends AbstractDataEngine implements IXutilsTaskCallBack{

    private static final String TAG = DataEngine.class.getSimpleName();

    private XutilsTask xutilsTask;

    /**
     * 服务器返回数据的类型, 用于GSON
     */
    protected Class<?> mEntityType;

    /**
     * @param taskid     任务id标识
     * @param observer   观察者
     * @param entityType 用于GSON解析
     */
    public DataEngine(String taskid, DataEngineObserver observer, Class<?> entityType) {
        // The observer is registered at construction and stays in the static map until the result
        // arrives (after a get_with_cache hit, the network one), the request is cancelled, or the
        // offline path runs.
        registerObserver(taskid,observer);
        mEntityType = entityType;
    }


    @Override
    public void cancelRequest() {
        if(xutilsTask != null){
            // This only acts after request() has started a task. Before that, the observer stays
            // registered.
            setLoading(false);
            xutilsTask.cancel();
            unRegisterObserver(getTaskid());
        }
    }


    @Override
    public void request(SGRequestParams requestParams) {
        // The network check runs before the null check, so offline with null params reports a
        // failure instead of throwing.
        if(!SystemManage.isNetworkAvailable(SGApplication.getContext())){
            notifyObservers(getTaskid(), XutilsTask.REQUEST_HTTP_FAIL);
            unRegisterObserver(getTaskid());
            return;
        }
        if (requestParams == null) {
            throw new IllegalStateException("requestParams is null");
        }
        // Only one request may be in flight per engine.
        if (isLoading()) {
            throw new IllegalStateException(TAG+": 正在请求数据!");
        }
        setLoading(true);
        xutilsTask = new XutilsTask(this);
        // Only "get" and "get_with_cache" are matched; any other type, including null, is sent as
        // POST.
        if(Config.GET.equals(requestParams.getRequestType())){
            xutilsTask.get(requestParams.getRequestParams());
        }else if(Config.GET_WITH_CACHE.equals(requestParams.getRequestType())){
            xutilsTask.getWithCache(requestParams.getRequestParams());
        }else{
            xutilsTask.post(requestParams.getRequestParams());
        }
    }

    @Override
    public void requestReturned(String result,int responseCode) {
        // A cache hit of get_with_cache is delivered while the network request still runs.
        boolean fromCache = xutilsTask != null && xutilsTask.isDeliveringCache();
        setLoading(false);
        if (responseCode == XutilsTask.REQUEST_SUCCESS_CODE) {
            // A null entity type passes the raw string through. A Gson parse failure throws out of
            // this callback before observers are notified.
            setmHttpResponse(mEntityType == null ? result : GsonUtil.fromJson(result, mEntityType));
        } else {
            setmResponseException(result);
        }
        notifyObservers(getTaskid(), responseCode);
        // The observer is dropped after the final result, once no other request launched under
        // the same taskid still waits. With get_with_cache, a cache hit is not final: the network
        // result follows it.
        if (!fromCache && lastPending(getTaskid())) {
            unRegisterObserver(getTaskid());
        }
    }
}
