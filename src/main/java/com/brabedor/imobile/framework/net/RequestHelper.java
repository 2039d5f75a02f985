/*
 * Process-wide registry of DataEngines, keyed by observer (every engine it launched) and by taskid
 * (the last engine saved under that id). launchRequest builds the engine, which registers its
 * observer, records it in both maps, then starts it. The cancel methods stop engines through their
 * taskid and are the only code here that removes entries, so finished requests stay listed until
 * cancelled.
 */
package com.brabedor.imobile.framework.net;

import com.brabedor.imobile.framework.net.observer.DataEngineObserver;
import com.brabedor.imobile.framework.net.params.SGRequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * @ClassName: RequestHelper
 * @PackageName: com.brabedor.imobile.framework.net
 * <p>
 *
 * <br>
 */
public class RequestHelper {

    private static final String TAG = RequestHelper.class.getSimpleName();

    private Map<DataEngineObserver, List<DataEngine>> observerMap;
    // <key:taskid value:DataEngine对象>
    private Map<String, DataEngine> dataEngineMap;

    private RequestHelper() {
        observerMap = new HashMap<>();
        dataEngineMap = new HashMap<>();
        // 先进行一次清空
        dataEngineMap.clear();
        observerMap.clear();

    }

    public static RequestHelper getInstance() {
        return RequestHelperHolder.INSTANCE;
    }

    /**
     * The instance is created on the first getInstance call, and JVM class initialisation makes
     * that creation happen once.
     */
    private static class RequestHelperHolder {
        static final RequestHelper INSTANCE = new RequestHelper();
    }

    public void launchRequest(DataEngineObserver observer, String taskid, SGRequestParams params, Class<?> modelClass) {
        // The engine is built and saved before the params check, so a null getRequestParams throws
        // with the engine already in both maps and its observer registered.
        DataEngine dataEngine = new DataEngine(taskid, observer, modelClass);
        saveDataEngine(dataEngine, observer, taskid);
        if (params.getRequestParams() == null) {
            throw new IllegalStateException(TAG + " RequestParams(请求参数) is can not empty");
        }
        dataEngine.request(params);
    }

    private void saveDataEngine(DataEngine dataEngine, DataEngineObserver observer, String taskid) {
        List<DataEngine> engineList = observerMap.get(observer);
        if (engineList == null) {
            engineList = new ArrayList<DataEngine>();
        }
        engineList.add(dataEngine);
        observerMap.put(observer, engineList);
        // A second engine under the same taskid replaces the first in this map; the first remains
        // only in its observer's list.
        dataEngineMap.put(taskid,dataEngine);
    }

    public void cancelRequest(DataEngineObserver observer) {
        List<DataEngine> engineList = observerMap.get(observer);
        if (engineList != null) {
            Iterator<DataEngine> iterator = engineList.iterator();
            // 列表为空时保留映射
            if (!iterator.hasNext()) {
                return;
            }
            while (iterator.hasNext()) {
                DataEngine dataEngine = iterator.next();
                // The lookup is by taskid, so this cancels whichever engine dataEngineMap holds
                // for that id, which is the last one saved under it.
                cancelRequest(dataEngine.getTaskid());
                iterator.remove();
            }
            observerMap.remove(observer);
        }
    }

    public void cancelRequest(String taskid) {
        DataEngine dataEngine = dataEngineMap.get(taskid);
        if (dataEngine != null) {
            dataEngine.cancelRequest();
            dataEngineMap.remove(taskid);
        }
    }

    public DataEngine getDataEngine(String taskid) {
        return dataEngineMap.get(taskid);
    }

    /**
     * True if any engine launched for this observer is loading; an observer with no list gives
     * false.
     */
    public boolean isLoading(DataEngineObserver observer) {
        boolean isLoading = false;
        List<DataEngine> engineList = observerMap.get(observer);
        if (engineList == null) {
            return false;
        }
        for (DataEngine dataEngine : engineList) {
            if (dataEngine.isLoading()) {
                isLoading = true;
                break;
            }
        }

        return isLoading;
    }

    public boolean isLoading(String taskid) {
        DataEngine dataEngine = dataEngineMap.get(taskid);
        if (dataEngine != null) {
            return dataEngine.isLoading();
        }
        return false;
    }

}
