package com.threatmetrix.TrustDefender.internal;

import java.io.IOException;

// Runs one HTTP call on a CancellableThread, whose interrupt() cancels the call through task.
final class CancellableTask implements Runnable {
    final HttpCall task;
    volatile int status = -1;
    volatile IOException failure;

    CancellableTask(HttpCall task) {
        this.task = task;
    }

    @Override
    public void run() {
        try {
            status = task.execute();
        } catch (IOException e) {
            failure = e;
        }
    }
}
