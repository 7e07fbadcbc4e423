/*
 * Receives a stream's inbound data (a null buffer marks end of input) and is told when the stream
 * is removed.
 */
package com.velsarex.VelsaRexSDK.localProxy;

import java.nio.ByteBuffer;

public interface BTLStream$Consumer {
    void deliver(BTLStream stream, ByteBuffer data);

    void removeStream(BTLStream stream);
}
