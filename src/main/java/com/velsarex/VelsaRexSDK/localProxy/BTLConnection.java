/*
 * Runs one non-blocking socket to a BTL agent and multiplexes BTL streams over it. Until the join
 * handshake finishes, the selection key carries a ConnectionBootstrapping delegate, which
 * reattaches this connection once the join response arrives. From then on, onRead reads an 8-byte
 * header, parses it, then reads the body and hands it to the stream named by the frame's stream
 * id; id 0 is the control stream. Outbound, streams call enqueue, which queues them in
 * pendingStreams and turns on write interest. onWrite then builds and sends one frame at a time
 * from the head stream and drops write interest once nothing is left. Any read or write failure
 * goes through close, which cancels the key, closes the channel and tells the client.
 */
package com.velsarex.VelsaRexSDK.localProxy;

import com.velsarex.VelsaRexSDK.TPLog;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;
import java.util.ArrayDeque;
import java.util.ArrayList;

/**
 * Connection between the BTL client and a BTL agent.
 * It also holds the BTL streams ({@link BTLStream}) open via the connection to the BTL agent.
 * BTLStream is the logical channel between BTL client and
 * origin server
 */

class BTLConnection implements BTLStream$Consumer, SelectionKeyDelegate {

    final int hash;
    BTLClient client;
    SelectionKey key;
    BTLStream$BTLControlStream controlStream;  // 1 stream for all control ops
    ArrayList<BTLStream> streams;       // active streams
    BTLMsg$ReadFrame readFrame;                 // used to read a frame.
    BTLMsg$WriteFrame writeFrame;               // frame currently being written.
    /**
     * Each stream appears here at most once; the head is served first, and control streams are put
     * at the front by enqueue.
     */
    ArrayDeque<BTLStream> pendingStreams = new ArrayDeque<BTLStream>(); // streams with pending bytes.
    
    //stats
    long bytesReceived, bytesSent, readOps, writeOps, droppedFrames, droppedBytes;
    
    BTLConnection(BTLClient _client, SelectionKey _key) {
        hash = System.identityHashCode(this);
        client = _client;
        key = _key;
        controlStream = new BTLStream$BTLControlStream(this, 0);
        controlStream.consumer = _client;
        streams = new ArrayList<BTLStream>();
        writeFrame = new BTLMsg$WriteFrame();
        // Until bootstrapping succeeds, selector events go to this delegate rather than to the
        // connection; ConnectionBootstrapping.onRead swaps the attachment to this object.
        key.attach(new BTLConnection$ConnectionBootstrapping(this));
        readFrame = new BTLMsg$ReadFrame();
        // onRead fills this 8-byte buffer completely before parseHeader runs, then switches to
        // readFrame.data for the body when that is non-null.
        readFrame.header = ByteBuffer.allocate(8); // read header first
    }

    @Override
    public void onAccept(SelectionKey key){
        throw new IllegalStateException("BTLConnections shouldn't be handling accept");
    }

    @Override
    public void onConnect(SelectionKey key){
        throw new IllegalStateException("BTLConnections shouldn't be handling connect");
    }
        
    /**
     * Errors from cancel or channel close are only logged, so the client's onConnectionClosed is
     * still reached.
     */
    void close(SelectionKey _key) {
        try {
            _key.cancel();
            _key.channel().close();
        } catch (Throwable t) {
            if(TPLog.LOG10.isEnabled()) t.printStackTrace();
        }
        
        client.onConnectionClosed(this);
    }

    /**
     * The head stream stays queued while its writeFrame reports more bytes, so one stream is
     * drained before the next is served. Returns false only when no stream is pending. reset
     * discards anything left in writeFrame, so callers build a frame only after the previous one
     * is fully sent.
     */
    boolean writeNextFrame() {
        if (!pendingStreams.isEmpty()) {       
            BTLStream stream = pendingStreams.peek();
            writeFrame.reset();
            boolean hasMore = stream.writeFrame(writeFrame);
            if(!hasMore) pendingStreams.remove();
            return true;
        }
        return false;
    }

    /**
     * Makes a single write attempt; a thrown error is turned into len -1, which closes the
     * connection.
     */
    void write(SelectionKey _key) {
        SocketChannel chan = (SocketChannel) _key.channel();
        int len = -1;
        try {
            len = chan.write(writeFrame.buffer);
            if(TPLog.LOG13.isEnabled()) TPLog.LOG13.d("btl-conn", toString()+" write "+len+" bytes");
            if (len != -1)
                bytesSent += len; 
        } catch (Throwable e) {
            len = -1;
        }
        if (len == -1) {
            close(_key);
        }
    }

    void enqueue(BTLStream s, boolean ctrl) {
        // Checked before adding: write interest is set only on the empty-to-non-empty change,
        // because onWrite keeps it on while work remains.
        boolean needs_sel = pendingStreams.isEmpty();
        if(!pendingStreams.contains(s)) {
            if(ctrl) pendingStreams.addFirst(s); 
            else pendingStreams.add(s);
        }
        if(TPLog.LOG12.isEnabled()) TPLog.LOG12.d("TPLocalProxy", "btl connection: "+this+" stream: "+s);
        if(needs_sel) key.interestOps(key.interestOps() | SelectionKey.OP_WRITE);
    }

    @Override
    public void onWrite(SelectionKey _key) {
        // A new frame is built only once the previous one has no bytes left to send.
        if (!writeFrame.hasPending()) {
            writeNextFrame();  
        }
        while(writeFrame.hasPending()) {
            // A write that moves zero bytes leaves bytesSent unchanged, which is how a full socket
            // buffer is detected below.
            long sentBefore = bytesSent;
            write(_key);   
            // Stop if the connection closed or the socket buffer is full; write interest stays set.
            if (!_key.isValid() || bytesSent == sentBefore) return;
            if (!writeFrame.hasPending()) {
                writeNextFrame();  
            }
        }
        // Done with all pending bytes. Disable the write interest bit.
        if(!writeFrame.hasPending()) { 
            _key.interestOps(_key.interestOps() & ~SelectionKey.OP_WRITE);
        }
    }

    BTLStream streamById(int stream_id) {
        // Stream 0 is always the control stream; callers treat a null result as an unknown stream
        // id.
        return stream_id == 0 ? controlStream : client.getStream(stream_id);
    }

    @Override
    public void onRead(SelectionKey _key) {
        SocketChannel chan = (SocketChannel) _key.channel();
        int len = -1;
        try {
            // Keeps reading frames back to back until the socket has nothing more or a buffer is
            // only partly filled; the partial buffer is resumed on the next read event.
            while (true) {
                ByteBuffer buf = (readFrame.data != null) ? readFrame.data : readFrame.header;
                len = chan.read(buf);
                if(TPLog.LOG13.isEnabled()) TPLog.LOG13.d("btl-conn", toString()+" read "+len+" bytes");
                // len 0 means no data is available yet; len -1 (end of stream) also breaks out and
                // reaches close below.
                if (len <= 0 || buf.hasRemaining()) {
                    break;
                }
                if (buf == readFrame.header) {
                    readFrame.parseHeader();
                    // A header with zero length has no body; receive(null, offset) tells the
                    // stream that the origin closed.
                    if (readFrame.length == 0) {
                        BTLStream s = streamById(readFrame.streamId);
                        if (s != null)
                            s.receive(null, readFrame.offset);
                        readFrame.reset();
                    }
                } else {
                    ByteBuffer body = readFrame.data;
                    ((Buffer) body).flip();
                    readFrame.reset();
                    
                    BTLStream s = streamById(readFrame.streamId);
                    if (s == null) {
                        // Frames for unknown streams are counted and discarded.
                        ++droppedFrames;
                        droppedBytes += body.remaining();
                    } else {
                        s.receive(body, readFrame.offset);
                    }
                }
            }
        } catch (IOException e) {
            if(TPLog.LOG13.isEnabled()) e.printStackTrace();
            len = -1;
        }
        // Both end of stream and an IOException lead here.
        if (len == -1) {
            close(_key);
        }
    }

    /* BTLStream$Consumer methods */
    @Override
    public void deliver(BTLStream s, ByteBuffer buf) {
        client.deliver(s, buf);
    }
    
    @Override
    public void removeStream(BTLStream s) {
        // Removing from pendingStreams keeps onWrite from building frames for a stream that is
        // gone.
        streams.remove(s);
        pendingStreams.remove(s);
        client.removeStream(s);
    }
    
    
}
