/*
 * Keeps DelayedTasks ordered by due time and runs due ones on the calling thread; runDueTasks
 * refreshes currentTime from the time-since-boot clock, then drainExpired works from the head.
 */
package com.velsarex.VelsaRexSDK.Utils;

import android.os.SystemClock;

import java.util.PriorityQueue;
import java.util.concurrent.TimeUnit;

public class SynchronousTaskQueue extends PriorityQueue<DelayedTask> {
    public long currentTime;
    public SynchronousTaskQueue() { super(32); currentTime = SystemClock.elapsedRealtime(); }

    public int runDueTasks() {
        currentTime = SystemClock.elapsedRealtime();
        return drainExpired();
    }
    // Runs every task whose due time has passed; returns how many were run.
    public int drainExpired() {
        int ctr = 0;
        while(true) {
            DelayedTask dt = peek();
            // The head is due first, so stopping at the first future task leaves none due behind;
            // a delay of 0 counts as due.
            if((null == dt) || (dt.getDelay(TimeUnit.MILLISECONDS) > 0))           { return ctr; }
            ++ctr;
            remove();
            // A failing task is logged so the remaining due tasks still run.
            try { dt.run(); } catch (Throwable e) { e.printStackTrace(); }
        }
    }
}
