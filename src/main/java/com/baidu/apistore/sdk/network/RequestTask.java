/*
 * Runs one ApiRequest as an AsyncTask. doInBackground checks the SDK state, normalises the method
 * and parameters, and calls HttpRequest.request. The field request is set on the worker thread and
 * read in onPostExecute on the main thread, which turns the HttpResult into onSuccess or onError
 * followed by onComplete. Pre-request failures are converted to HttpResults with codes: -1 no
 * network, -2 missing key, -3 not initialised, -4 wrong argument count, 0 anything else.
 */
package com.baidu.apistore.sdk.network;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.baidu.apistore.sdk.ApiStoreSDK;
import com.baidu.apistore.sdk.error.MissingApiKeyException;
import com.baidu.apistore.sdk.error.NetworkException;
import com.baidu.apistore.sdk.error.NotInitializedException;
import com.baidu.apistore.sdk.internal.NetworkChecker;

/**
 * 用来处理请求api的异步task。成功处理之的得到的结果或异常之后，会回调相应
 * CallBack的方法。
 * 
 * 
 */
public final class RequestTask extends AsyncTask {

    /**
     * 请求对象
     */
    ApiRequest request;

    public RequestTask() {
    }

    /**
     * 执行请求并处理异常
     * 
     * @return HttpResult包装好的结果
     */
    private HttpResult performRequest(ApiRequest... requests) {
        HttpResult result = null;
        try {
            // Exactly one request is accepted. Any other count ends as code -4, and the field
            // request stays null.
            if (requests.length != 1) {
                throw new IllegalArgumentException();
            }
            request = requests[0];

            // The checks run in this order, so an uninitialised SDK reports -3 even when the
            // network is also down.
            if (!ApiStoreSDK.hasInit()) {
                throw new NotInitializedException();
            }

            if (!NetworkChecker.isNetworkAvailable()) {
                throw new NetworkException();
            }
            // 检测apikey
            if (TextUtils.isEmpty(ApiStoreSDK.getAppKey())) {
                throw new MissingApiKeyException();
            }

            String url = request.getUrl();

            String method = "POST";
            // A fresh map means HttpRequest always gets non-null parameters, even when the request
            // has none.
            Parameters parameters = new Parameters();
            if (request.getParams() != null) {
                parameters.putAll(request.getParams());
            }
            if (request.getMethod() != null) {
                method = request.getMethod().toUpperCase();
            }

            // Example: "get" becomes "GET", while "put" or a null method ends up as "POST".
            method = (method.equals("GET") || method.equals("POST")) ? method : "POST";
            result = HttpRequest.request(url, method, parameters);

            if (TextUtils.isEmpty(result.getBody())) {
            }
        } catch (NetworkException e) {
            result = new HttpResult(-1, "", e);
        } catch (MissingApiKeyException e) {
            result = new HttpResult(-2, "", e);
        } catch (NotInitializedException e) {
            result = new HttpResult(-3, "", e);
        } catch (IllegalArgumentException e) {
            result = new HttpResult(-4, "", e);
        } catch (Exception e) {
            // This catches any other exception, such as a runtime error inside the request, and
            // reports it as status 0.
            result = new HttpResult(0, "", e);
        }
        return result;
    }

    @Override
    protected void onPreExecute() {
    }

    /**
     * 后台执行方法 {@inheritDoc}
     * 
     * 
     * @param requests 请求数组
     * @return HttpResult
     */
    @Override
    protected HttpResult doInBackground(Object... requests) {
        return performRequest((ApiRequest[])requests);
    }

    @Override
    protected void onProgressUpdate(Object... values) {
    }

    @Override
    protected void onPostExecute(Object result) {
        // Runs on the main thread after doInBackground, so the callbacks can touch UI state.
        HttpResult res = (HttpResult)result;
        // Set only once performRequest got past the argument check; if it is null there is no
        // callback to tell, so nothing more is done.
        if (request == null) {
            return;
        }

        try {
            // Only status 200 with no recorded exception counts as success. A 404, for example,
            // calls onError(404, "", IOException).
            if (res.getStatusCode() == 200 && res.getException() == null) {
                request.getCallBack().onSuccess(res.getStatusCode(), res.getBody());
            } else {
                request.getCallBack().onError(res.getStatusCode(), res.getBody(), res.getException());
            }
        } finally {
            // onComplete runs after either branch, even if onSuccess or onError throws.
            request.getCallBack().onComplete();
        }
    }
}
