/*
 * Request parameter map whose int overload stores the value as its decimal string, so 5 is stored
 * as "5".
 */
package com.baidu.apistore.sdk.network;

import java.util.HashMap;

/**
 * api请求参数
 * 
 * 
 */
public class Parameters extends HashMap<String, Object> {

    public Object put(String key, int value) {
        return super.put(key, String.valueOf(value));
    }
}
