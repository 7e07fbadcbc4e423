/*
 * FIFO queue of ByteBuffers waiting to be written to a socket, plus an end-of-stream flag. Adding
 * null sets closed instead of queuing, and any add after that throws; the caller drains the queue
 * with peek and remove.
 */
package com.velsarex.VelsaRexSDK.localProxy;

import java.nio.ByteBuffer;
import java.util.ArrayDeque;

class ProxyWriteBuffer {
    ArrayDeque<ByteBuffer> buffers;
    public boolean closed;

    public ProxyWriteBuffer (){
        buffers = new ArrayDeque<ByteBuffer>();
        closed = false;
    }

    // a null buffer marks the end of the stream
    public void add(ByteBuffer buffer){
        if(closed)
            throw new IllegalStateException("Can't add buffer to a closed write buffer");
        if( buffer == null )
            closed = true;
        else
            buffers.add(buffer);
    }

    public ByteBuffer peek() {
        return buffers.peekFirst();
    }

    public ByteBuffer remove(){
        return buffers.remove();
    }

    public boolean isEmpty(){
        return buffers.isEmpty();
    }

    /**
     * Lists each buffer's limit with no separator, so limits of 100 and 20 print as [10020].
     */
    @Override
    public String toString(){
        StringBuilder builder = new StringBuilder();
        builder.append("[");
        for (ByteBuffer buffer: buffers){
            builder.append(buffer.limit());
        }
        builder.append("]");
        return builder.toString();
    }
}
