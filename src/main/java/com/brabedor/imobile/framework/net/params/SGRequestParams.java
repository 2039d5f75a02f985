/*
 * Pairs a request type string with xUtils RequestParams; both are set once in the constructor and
 * exposed only through getters.
 */
package com.brabedor.imobile.framework.net.params;

import org.xutils.http.RequestParams;

/**
 * 请求参数：请求方式（post/get/get_with_cache）与xUtils的参数
 */
public class SGRequestParams {

    private String requestType;
    /**
     * The RequestParams object itself is returned, so callers can still change its fields.
     */
    private RequestParams requestParams;

    public SGRequestParams(String requestType, RequestParams requestParams) {
        this.requestType = requestType;
        this.requestParams = requestParams;
    }

    public String getRequestType() {
        return requestType;
    }

    public RequestParams getRequestParams() {
        return requestParams;
    }
}
