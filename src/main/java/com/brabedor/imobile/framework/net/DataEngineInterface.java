package com.brabedor.imobile.framework.net;

import com.brabedor.imobile.framework.net.params.SGRequestParams;

/**
 * @ClassName: DataEngineInterface
 * @Description: 网络请求类接口
 * <p>
 *
 * <br>
 */
public interface DataEngineInterface {

    /**
     * <p>
     * <p>
     * Description: [执行网络请求]
     * </p>
     *
     * @see SGRequestParams 请求参数类
     */
    void request(SGRequestParams requestParams);

    /**
     * 取消所有的请求，并从引擎管理队列里移除
     */
    void cancelRequest();

    /**
     * <p>
     * Description: [判断是否为加载中或者空闲]
     * </p>
     *
     * @return
     */
    boolean isLoading();

    /**
     * <p>
     * Description: [获取任务id标识]
     * </p>
     *
     * @return 任务id标识
     */
    String getTaskid();
}
