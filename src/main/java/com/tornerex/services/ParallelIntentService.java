/*
 * Hands each start request's intent to a thread pool executor, off the main thread, and subclasses
 * do the work in onHandleIntent. Each task then calls stopSelf with its own start ID, so the
 * service ends after the most recent request has been handled.
 */
package com.tornerex.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public abstract class ParallelIntentService extends Service {

    private static final TimeUnit TIMEOUT_UNIT = TimeUnit.SECONDS;

    private static final BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>();

    private ExecutorService executor;

    @Override
    public void onCreate() {
        super.onCreate();
        this.executor = new ThreadPoolExecutor(1, 4, 20, TIMEOUT_UNIT, workQueue);
    }

    @Override
    public int onStartCommand(final Intent intent, int flag, final int startId) {
        executor.execute(new Runnable() {

            @Override
            public void run() {
                onHandleIntent(intent);
                // stopSelf with a start ID stops the service only when that ID is the latest one,
                // so an earlier task that finishes cannot end the service while newer requests are
                // still pending.
                stopSelf(startId);
            }
        });
        // If the process is killed before stopSelf runs for a request, the system restarts the
        // service and delivers that intent again.
        return START_REDELIVER_INTENT;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // shutdownNow interrupts the tasks that are running and removes the queued tasks without
        // running them.
        executor.shutdownNow();
    }

    protected abstract void onHandleIntent(final Intent intent);

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
