/*
 * Supplies one shared thread pool for background work: getInstance returns a single instance built
 * when the class loads, with five core threads, at most twenty threads and a fair queue bounded at
 * 100 tasks.
 */
package com.velsarex.VelsaRexSDK.Utils;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class BackgroundTaskExecutor extends ThreadPoolExecutor implements RejectedExecutionHandler {
    private static final TimeUnit keepAliveUnit = TimeUnit.SECONDS;
    private static final BackgroundTaskExecutor instance = new BackgroundTaskExecutor();

    protected BackgroundTaskExecutor() {
        // Threads beyond five start only once 100 tasks are waiting, and idle threads stop after
        // 6*5 = 30 seconds.
        super(5, 5+15, 6*5, keepAliveUnit, new ArrayBlockingQueue<Runnable>(100, true));
        setRejectedExecutionHandler(this);
        allowCoreThreadTimeOut(true);
        prestartAllCoreThreads();
    }
    public static synchronized BackgroundTaskExecutor getInstance() { return instance; }

    // Rejected tasks are silently dropped.
    @Override
    public void rejectedExecution(Runnable runnable, ThreadPoolExecutor threadPoolExecutor) {
    }
}
