/*
 * Delayed task that BTLStream schedules while out-of-order frames are buffered. If it runs, it
 * fails the stream with the out-of-order status, closing both directions. BTLStream cancels or
 * reschedules it as gaps fill.
 */
package com.velsarex.VelsaRexSDK.localProxy;

import com.velsarex.VelsaRexSDK.TPLog;
import com.velsarex.VelsaRexSDK.Utils.DelayedTask;
import com.velsarex.VelsaRexSDK.Utils.SynchronousTaskQueue;

class BTLStream$OutOfOrderDataTimeoutTask extends DelayedTask
{
    final BTLStream stream;
    
    public BTLStream$OutOfOrderDataTimeoutTask(final BTLStream _stream, SynchronousTaskQueue _synchronousTaskQueue)
    {
        super(_synchronousTaskQueue);
        stream = _stream;
    }

    @Override
    public void run()
    {
        if(TPLog.LOG10.isEnabled()) TPLog.LOG10.warn("BTLStream", "OOOTimer expired on stream: "+stream);
        stream.fail(BTLMsg$BTLControlStatus.OUT_OF_ORDER_DATA_FAILED);
    }
}
