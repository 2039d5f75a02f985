/*
 * Starts xUtils HTTP calls for a single IXutilsTaskCallBack and reports each outcome through
 * requestReturned with a result code: the body with 0 on success, the exception text with 1 on
 * error. post, get and getWithCache each store the returned Cancelable for cancel to use.
 * getWithCache can report twice, first a cached body and then the network one, and it sets a flag
 * during the first so the callback can tell them apart.
 */
package com.brabedor.imobile.framework.net;

import com.brabedor.imobile.framework.net.inter.IXutilsTaskCallBack;
import com.brabedor.imobile.framework.net.inter.XutilsCacheCallback;
import com.brabedor.imobile.framework.net.inter.XutilsCommonCallBack;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * @ClassName: XutilsTask
 * @PackageName: com.brabedor.imobile.framework.net
 * <p>
 * <br>
 */
public class XutilsTask {

    public static final int REQUEST_SUCCESS_CODE = 0;
    public static final int REQUEST_ERROR_CODE = 1;
    /**
     * This class never sends it; DataEngine uses it for a missing network, and notifyObservers
     * treats any code other than 0 and 1 as a connection failure.
     */
    public static final int REQUEST_HTTP_FAIL = 2;
    /**
     * Each start method overwrites it, so cancel reaches only the most recently started request.
     */
    private Callback.Cancelable cancelable;
    private boolean deliveringCache;
    private IXutilsTaskCallBack iXutilsTaskCallBack;

    public XutilsTask(IXutilsTaskCallBack iXutilsTaskCallBack) {
        this.iXutilsTaskCallBack = iXutilsTaskCallBack;
    }

    /**
     * POST请求数据
     * @param params
     */
    public void post(final RequestParams params) {
        cancelable = x.http().post(params, new XutilsCommonCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                iXutilsTaskCallBack.requestReturned(result,REQUEST_SUCCESS_CODE);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // The callback gets only ex.toString(), which is the exception's class name
                // followed by its message, if any.
                iXutilsTaskCallBack.requestReturned(ex.toString(),REQUEST_ERROR_CODE);
            }
        });
    }

    /**
     * GET方式请求数据
     * @param params
     */
    public void get(final RequestParams params){
        cancelable = x.http().get(params, new XutilsCommonCallBack<String>(){

            @Override
            public void onSuccess(String response) {
                iXutilsTaskCallBack.requestReturned(response,REQUEST_SUCCESS_CODE);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                iXutilsTaskCallBack.requestReturned(ex.toString(),REQUEST_ERROR_CODE);
            }
        });
    }

    /**
    * GET请求数据,如果存在缓存，先读缓存，并请求数据，再覆盖缓存的形式
    * @param requestParams
    */
    public void getWithCache(final RequestParams requestParams) {
        cancelable = x.http().get(requestParams, new XutilsCacheCallback<String>() {
            @Override
            public boolean onCache(String result) {
                deliveringCache = true;
                iXutilsTaskCallBack.requestReturned(result,REQUEST_SUCCESS_CODE);
                deliveringCache = false;
                // Returning false tells xUtils not to trust the cache, so the network request
                // still runs and onSuccess or onError follows.
                return false;
            }

            @Override
            public void onSuccess(String result) {
                // A null network body produces no callback at all.
                if (result != null) {
                    iXutilsTaskCallBack.requestReturned(result, REQUEST_SUCCESS_CODE);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                iXutilsTaskCallBack.requestReturned(ex.toString(), REQUEST_ERROR_CODE);
            }
        });
    }

    /** True while a cached result of getWithCache is being handed on. */
    public boolean isDeliveringCache() {
        return deliveringCache;
    }

    /**
     * 取消请求
     */
    public void cancel(){
        // Before any request has been started there is nothing to cancel, so this does nothing.
        if(cancelable != null){
            cancelable.cancel();
        }
    }
}
