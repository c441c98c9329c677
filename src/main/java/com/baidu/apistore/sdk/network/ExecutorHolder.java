package com.baidu.apistore.sdk.network;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 进行网络请求的线程池
 * 
 * 
 */
public final class ExecutorHolder {

    /**
     * Five core threads and an unbounded queue: at most 5 requests run at once, and a sixth
     * waits in the queue until a thread is free.
     */
    private static ExecutorService executor = new ThreadPoolExecutor(5,
            5, 60L, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>());

    public static ExecutorService getExecutor() {
        return executor;
    }
}
