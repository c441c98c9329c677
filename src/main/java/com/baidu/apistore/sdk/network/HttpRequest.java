/*
 * Sends one blocking HTTP request with HttpURLConnection and packs the outcome into an HttpResult
 * instead of throwing. GET puts the parameters into the query string through appendQueryString,
 * and any other method turns them into a form body through buildFormBody. Every request carries
 * the SDK app key and an asauth header taken from AuthManager. Both timeouts are static, so a
 * change made through the setters applies to every later request on every thread.
 */
package com.baidu.apistore.sdk.network;

import com.baidu.apistore.sdk.ApiStoreSDK;
import com.baidu.apistore.sdk.internal.AuthManager;
import com.baidu.apistore.sdk.util.LogUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * URL请求相关方法
 * 
 * 
 */
public final class HttpRequest {

    /** 连接超时时常 */
    private static int connectTimeout = 3000;

    /** 读取超时时常 */
    private static int readTimeout = 3000;

    /**
     * Timeouts are in milliseconds; both default to 3000.
     */
    public static int getConnectTimeout() {
        return connectTimeout;
    }

    /**
     * 发送http请求
     * 
     * @param url 请求的地址
     * @param method 请求方式
     * @param params 请求的参数
     * 
     * @return 响应的HttpResult
     */
    public static HttpResult request(String url, String method, Map params) {
        // Failures are stored in this object rather than thrown, so callers always get a result
        // whose body is never null.
        HttpResult httpResult = new HttpResult();

        PrintWriter out = null;
        BufferedReader in = null;// 读返回结果使用

        // 读取访问结果
        StringBuffer result = new StringBuffer();
        String realUrl = null;
        String postBody = null;
        // The method must be non-null and upper case. RequestTask only ever passes "GET" or
        // "POST".
        if (method.equals("GET")) {
            realUrl = appendQueryString(url, params);
        } else {
            postBody = buildFormBody(params);
            realUrl = url;
        }

        HttpURLConnection urlConnection = null;
        try {
            // 创建连接
            final URL request = new URL(realUrl);
            LogUtil.info(realUrl);
            urlConnection = (HttpURLConnection)request.openConnection();
            // 设置连接属性
            urlConnection.setRequestMethod(method); // 使用传入的请求方式
            // 设置通用的请求属性
            urlConnection.setRequestProperty("accept", "*/*");
            urlConnection.setRequestProperty("connection", "Keep-Alive");
            urlConnection.setRequestProperty("User-Agent", "");
            urlConnection.setRequestProperty("Accept-Charset", "UTF-8");

            // The key is sent as a header, not as a parameter, so it never appears in the logged
            // URL.
            urlConnection.setRequestProperty("apikey", ApiStoreSDK.getAppKey());

            // Only the asauth entry of the map from AuthManager is used. The log masks its value.
            String asAuth = (String)AuthManager.getInstance().buildAuthParams().get("asauth");
            LogUtil.warn("asAuth: " + (asAuth == null ? "null" : "***"));
            urlConnection.setRequestProperty("asauth", asAuth);

            urlConnection.setConnectTimeout(connectTimeout); // 设置连接超时
            urlConnection.setReadTimeout(readTimeout); // 设置读取超时
            // Set only for POST: on Android an output-enabled GET is sent as POST.
            urlConnection.setDoOutput(method.equals("POST")); // 使用输出流, post请求必须设置为true
            urlConnection.setDoInput(true); // 使用输入流, 必须设置为true
            // The body is written only when the connection's method is POST, and it must be
            // written before getResponseCode, which sends the request.
            if (urlConnection.getRequestMethod().equals("POST")) {
                out = new PrintWriter(urlConnection.getOutputStream());
                // 发送请求参数
                out.write(postBody);
                out.flush();// flush输出流的缓冲
            }

            // This call sends the request and blocks for at most the connect and read timeouts. An
            // IOException here leaves the status code at 0.
            int code = urlConnection.getResponseCode();
            httpResult.setStatusCode(code);
            if (code != 200) {
                LogUtil.warn(" Error=== " + code);
            } else {
                LogUtil.info("Post Success!");
            }
            in = new BufferedReader(
                    new InputStreamReader(urlConnection.getInputStream()));
            String line;
            while ((line = in.readLine()) != null) {
                // Each line gets "\n" added, so a non-empty body always ends with a newline, and
                // CRLF endings become LF.
                result.append(line).append("\n");
            }
        } catch (IOException e) {
            httpResult.setException(e);
            LogUtil.error("err in httpURLConnection: " + e.getMessage());
        } finally { // 使用finally块来关闭输出流、输入流、连接。
            // If a close throws here, its exception replaces any one recorded in the catch above.
            try {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
                if (out != null) {
                    out.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (Exception e) {
                // 如果这里一旦抛出异常，则说明流就没有关闭，需要注意。
                httpResult.setException(e);
                LogUtil.error("err in httpURLConnection finally: " + e.getMessage());
            }
        }

        // The body is set even after a failure; it is then the empty string or a partial read.
        httpResult.setBody(result.toString());
        LogUtil.info("response: " + httpResult.getBody());
        return httpResult;// 将响应内容返回给消费者
    }

    /**
     * 如果参数为空则返回url 如果参数不为空则将参数拼接在url中返回
     * 
     * @param url 请求的地址
     * @param params 请求的参数
     * @return 拼接后的url
     */
    private static String appendQueryString(String url, Map params) {
        // With null or empty params the URL is returned unchanged.
        if ((params == null) || (params.size() == 0)) {
            return url;
        } else {
            StringBuilder sb = new StringBuilder();

            Iterator entries = params.entrySet().iterator();
            Map.Entry entry;
            // Assumes the url has no query string yet; values are URL-encoded as UTF-8, keys are
            // appended as they are.
            sb.append("?");
            while (entries.hasNext()) {
                entry = (Map.Entry)entries.next();
                sb.append(entry.getKey());
                sb.append("=");
                try {
                    sb.append(URLEncoder.encode(String.valueOf(entry.getValue()), "utf-8"));
                } catch (Exception e) {
                    LogUtil.error("Exception in doHttpURLConnectionPost(): " + e.getMessage());
                }
                sb.append("&");
            }

            // This removes the trailing "&". The builder is never empty here, because "?" was
            // appended first.
            if (sb.length() > 0) {
                sb.deleteCharAt(sb.length() - 1);
            }

            // A null url becomes the text "null" through String.valueOf.
            StringBuilder urlBuilder = new StringBuilder(String.valueOf(url));

            urlBuilder.append(sb.toString());
            return urlBuilder.toString();
        }
    }

    /**
     * 根据params构造表单在post body
     * 
     * @param params 请求的参数
     * @return 表单格式的body
     */
    private static String buildFormBody(Map params) {
        StringBuffer body = new StringBuffer();
        // Params must be non-null. RequestTask always passes a Parameters instance, possibly
        // empty, which yields "".
        for (Map.Entry entry : ((Set<Map.Entry>)params.entrySet())) {
            body.append(entry.getKey());
            body.append("=");
            try {
                Object value = entry.getValue();
                // Only String values are encoded. Any other value type leaves "key=" empty; for
                // example {a: "1", b: 2} gives "a=1&b=".
                if (value instanceof String) {
                    body.append(URLEncoder.encode((String)value, "utf-8"));
                }
            } catch (Exception e) {
                LogUtil.error("Exception in doHttpURLConnectionPost(): " + e.getMessage());
            }

            body.append("&");
        }
        if (body.length() > 0) {
            body.deleteCharAt(body.length() - 1);
        }

        return body.toString();
    }

    /**
     * Takes effect on the next call to request, not on one already in progress.
     */
    public static void setConnectTimeout(int connectTimeout) {
        HttpRequest.connectTimeout = connectTimeout;
    }

    public static int getReadTimeout() {
        return readTimeout;
    }

    public static void setReadTimeout(int readTimeout) {
        HttpRequest.readTimeout = readTimeout;
    }
}
