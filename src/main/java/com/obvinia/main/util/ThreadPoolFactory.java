/*
 * Runs background tasks on one cached thread pool held by an eagerly created shared instance, and
 * the pool grows as needed and reuses idle threads.
 */
package com.obvinia.main.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 线程池工厂
 */

public class ThreadPoolFactory {

    private static ThreadPoolFactory ourInstance = new ThreadPoolFactory();

    public static ThreadPoolFactory getInstance() {
        return ourInstance;
    }

    private ExecutorService threadPool;

    public ThreadPoolFactory() {
        threadPool = Executors.newCachedThreadPool();
    }


    public void execute(Runnable runnable) {
        threadPool.submit(runnable);
    }
}
