/*
 * Receives the result text and response code of a finished request.
 */
package com.brabedor.imobile.framework.net.inter;

/**
 * XutilsTask的结果回调
 */
public interface IXutilsTaskCallBack {

    void requestReturned(String result, int responseCode);
}
