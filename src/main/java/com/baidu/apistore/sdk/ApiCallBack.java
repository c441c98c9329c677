/*
 * Request-result callback whose hooks do nothing by default, so subclasses override only the ones
 * they need.
 */
package com.baidu.apistore.sdk;

/**
 * api请求结果的回调
 * 
 * 
 */
public abstract class ApiCallBack {

    public void onSuccess(int status, String responseString) {
    }

    public void onError(int status, String responseString, Exception e) {
    }

    public void onComplete() {
    }
}
