package com.threatmetrix.TrustDefender.internal;

// Thread that also cancels its CancellableTask target when it is interrupted.
final class CancellableThread extends Thread {

    final Runnable target;

    public CancellableThread(Runnable target) {
        this.target = target;
    }

    @Override
    public final void run() {
        target.run();
    }

    @Override
    public final void interrupt() {
        Runnable target = this.target;
        // Only CancellableTask targets are cancelled; any other target just gets the ordinary
        // thread interrupt below.
        if (target instanceof CancellableTask) {
            ((CancellableTask)target).task.cancel();
        }
        super.interrupt();
    }
}
