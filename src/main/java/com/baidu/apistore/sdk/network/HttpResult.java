/*
 * Uniform outcome of one request: the HTTP status or a code from RequestTask, the response text,
 * and any exception caught. RequestTask uses negative codes for its own failures and 0 for
 * unexpected ones.
 */
package com.baidu.apistore.sdk.network;

/**
 * 对http请求统一包装 
 * 
 * 
 */
public final class HttpResult {

    /**
     * http请求的状态码
     */
    private int statusCode;

    /**
     * 所请求的url所获得的内容
     */
    private String body;

    /**
     * 请求时发生的异常对象
     */
    private Exception exception;

    public HttpResult() {
    }

    public HttpResult(int statusCode, String body, Exception exception) {
        this.statusCode = statusCode;
        this.body = body;
        this.exception = exception;
    }

    public HttpResult(String body) {
        // Status 0 with no exception marks a body that did not come from an HTTP response.
        this.statusCode = 0;
        this.body = body;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public void setException(Exception e) {
        this.exception = e;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getBody() {
        return body;
    }

    public Exception getException() {
        return exception;
    }
}
