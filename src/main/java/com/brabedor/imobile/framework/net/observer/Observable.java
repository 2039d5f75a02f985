/*
 * Declares registering an observer under a task id, removing it by task id, and notifying with a
 * result code.
 */
package com.brabedor.imobile.framework.net.observer;

/**
 * 被观察者：按任务id登记观察者并通知
 */
public interface Observable {

    void registerObserver(String taskid, DataEngineObserver callback);

    void unRegisterObserver(String taskId);

    void notifyObservers(String taskId, int code);
}
