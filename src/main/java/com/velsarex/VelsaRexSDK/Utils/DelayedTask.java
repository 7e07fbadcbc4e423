/*
 * Base for one-shot tasks that run once their due time, in milliseconds on the owning queue's
 * clock, has come; schedule sets that time and adds the task, the queue runs it, and cancel takes
 * it out.
 */
package com.velsarex.VelsaRexSDK.Utils;

import java.util.concurrent.Delayed;
import java.util.concurrent.TimeUnit;

public abstract class DelayedTask implements Runnable, Delayed {
    protected long triggerTime;
    protected SynchronousTaskQueue queue;
    @Override
    public int compareTo(Delayed o) { return compareDueTime(o); }
    public DelayedTask(SynchronousTaskQueue queue) { this.queue = queue; }
    @Override
    public long getDelay(TimeUnit unit) { return unit.convert(triggerTime - queue.currentTime, TimeUnit.MILLISECONDS); }

    public int compareDueTime(Delayed delayed) {
        if(!(delayed instanceof DelayedTask)) { throw new IllegalStateException("Should on be comparing Delayed tasks"); }
        DelayedTask dt = (DelayedTask)delayed;
        return (int)(triggerTime - dt.triggerTime);
    }
    public void cancel() { queue.remove(this); }
    public void schedule(TimeUnit timeUnit, long delay) {
        // Example: 2 seconds becomes 2000, then is added to the queue's current time.
        triggerTime = TimeUnit.MILLISECONDS.convert(delay, timeUnit);
        triggerTime += queue.currentTime;
        queue.add(this);
    }
}
