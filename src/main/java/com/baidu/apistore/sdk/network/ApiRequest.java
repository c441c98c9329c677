/*
 * Immutable holder for one API call: the target URL, the HTTP method name, the parameters and the
 * callback. RequestTask reads it on a background thread, normalises the method to GET or POST,
 * copies the parameters, and later reports the outcome to the callback on the main thread.
 */
package com.baidu.apistore.sdk.network;

import com.baidu.apistore.sdk.ApiCallBack;

/**
 * ApiRequest包含请求ApiStore api必备属性
 * 
 * 
 */
public final class ApiRequest {

    /**
     * 访问的网络地址
     */
    private String url;

    /**
     * 访问的方式：get or post, 其他方法
     */
    private String method;

    /**
     * 访问的http参数
     */
    private Parameters params;

    /**
     * 访问结果的回调抽象
     */
    private ApiCallBack callBack;

    /**
     * 构造函数
     * 
     */
    public ApiRequest(String url, String method, Parameters params, ApiCallBack callBack) {
        this.url = url;
        this.method = method;
        this.params = params;
        this.callBack = callBack;
    }

    public String getUrl() {
        return url;
    }

    public String getMethod() {
        return method;
    }

    public Parameters getParams() {
        return params;
    }

    public ApiCallBack getCallBack() {
        return callBack;
    }
}
