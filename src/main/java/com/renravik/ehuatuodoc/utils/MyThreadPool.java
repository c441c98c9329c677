/*
 * Holds one app-wide cached pool, which starts threads on demand, reuses idle ones and sets no
 * upper limit.
 */
package com.renravik.ehuatuodoc.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 公用线程池
 * 
 */
public class MyThreadPool {
	private static ExecutorService pool = Executors.newCachedThreadPool();

	public static ExecutorService getInstance() {
		return pool;
	}
}
