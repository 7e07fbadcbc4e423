/*
 * Stream 0, which carries control messages. Its buffers jump to the front of the connection's send
 * queue. seqOut is reset to 0 after every frame, so each control frame goes out with sequence 0.
 */
package com.velsarex.VelsaRexSDK.localProxy;

import java.nio.ByteBuffer;

class BTLStream$BTLControlStream extends BTLStream {
    BTLStream$BTLControlStream(BTLConnection _conn, int _streamId) {
        super(_conn, _streamId, "ctlstream", _streamId, null);
    }

    void enqueueControl(ByteBuffer buf) {
        boolean wasempty = writeBuffer.isEmpty();
        writeBuffer.add(buf);
        if (wasempty) connection.enqueue(this, true);
    }

    @Override
    boolean writeFrame(BTLMsg$WriteFrame frame) {
        boolean ret = super.writeFrame(frame);
        seqOut = 0;
        return ret;
    }
}
