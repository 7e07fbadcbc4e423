/*
 * Joins a proxy leg to a BTLStream instead of a socket: it registers itself as the stream's
 * consumer, passes received stream data to the delegate and writes outgoing data into the stream.
 */
package com.velsarex.VelsaRexSDK.localProxy;

import java.nio.ByteBuffer;

public class BTLChannelLeg extends ProxyChannelLeg implements BTLStream$Consumer {

    BTLStream stream;

    BTLChannelLeg(BTLStream stream, Delegate delegate, ProxyWriteBuffer buffer) {
        super(delegate,buffer);
        this.stream=stream;
        this.stream.consumer=this;
    }

    @Override
    void flushWrites(){
        if(!writeBuffer.isEmpty()){
            stream.enqueueAll(writeBuffer);
        }
    }

    @Override
    void closeWrite(){

    }

    @Override
    void closeRead(){

    }

    @Override
    void enqueue(ByteBuffer data){
        // Bypasses writeBuffer but still counts the bytes in bytesWritten.
        bytesWritten+=data.remaining();
        stream.enqueue(data);
    }

    @Override
    public void deliver(BTLStream stream, ByteBuffer data) {
        delegate.onData(this,data);
    }

    @Override
    public void removeStream(BTLStream stream) {
    }
}
