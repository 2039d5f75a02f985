/*
 * Receives one task's outcome by task id: a result object, an error message, or an HTTP failure
 * text.
 */
package com.brabedor.imobile.framework.net.observer;

/**
 * 网络请求结果的观察者
 */
public interface DataEngineObserver {

    void updateSuccess(String taskId, Object entity);

    void updateError(String taskId, String exception);

    void updateHttpFail(String taskId, String error);
}
