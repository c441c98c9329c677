package com.baidu.apistore.sdk.network;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 进行网络请求的线程池
 * 
 * 
 */
public final class ExecutorHolder {

    /**
     * No core threads and a SynchronousQueue: at most 5 requests run at once, and a sixth is
     * rejected instead of queued; idle threads end after 60 seconds.
     */
    private static ExecutorService executor = new ThreadPoolExecutor(0,
            5, 60L, TimeUnit.SECONDS,
            new SynchronousQueue<Runnable>());

    public static ExecutorService getExecutor() {
        return executor;
    }
}
