/*
 * One logical stream carried over a BTLConnection, tracking byte offsets in each direction.
 * Inbound, receive delivers frames that start exactly at seqIn and advances seqIn. Frames that
 * arrive ahead are kept in a singly linked list sorted by offset, which drainFrames empties once
 * seqIn catches up. A 5-second timer fails the stream if a gap persists, and more than 500,000
 * buffered bytes fails it at once. Outbound, enqueue and enqueueAll append to writeBuffer and
 * register the stream with the connection when the buffer was empty; the connection then calls
 * writeFrame to cut frames, with seqOut as the byte offset. closeRead and closeWrite each take
 * effect once, and the one that runs second calls notifyClosed.
 */
package com.velsarex.VelsaRexSDK.localProxy;

import com.velsarex.VelsaRexSDK.TPLog;
import com.velsarex.VelsaRexSDK.Utils.DelayedTask;
import com.velsarex.VelsaRexSDK.Utils.SynchronousTaskQueue;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

class BTLStream {
    
    String addr;
    int port;
    int streamId;
    BTLConnection connection;    
    BTLStream$Consumer consumer;
    
    boolean closed = false;      // no more data in.
    boolean writeClosed = false; // no more data out.

    long lastAck = -1;

    /**
     * Head and tail of the pending list, kept in ascending offset order and linked through next.
     */
    BTLMsg$ReadFrame firstFrame=null, lastFrame=null; // out-of-order bookkeeping
    ProxyWriteBuffer writeBuffer;

    // counters / stats
    long bytesFromOrigin, framesFromOrigin;
    long bytesToHandset, framesToHandset;
    long bytesFromHandset, framesFromHandset;
    long bytesToOrigin, writesToOrigin;
    long bytesDropped, bytesSkipped;
    long outOfOrderCount;
    long pendingFrames, pendingBytes;
    /**
     * seqIn is the offset of the next inbound byte expected; seqOut is the offset of the next
     * outbound byte.
     */
    long seqIn, inboundLimit, seqOut;
    DelayedTask outOfOrderTask;
        
    BTLStream(BTLConnection _conn, int _streamId, String _addr, int _port, SynchronousTaskQueue _synchronousTaskQueue) {
        writeBuffer = new ProxyWriteBuffer();
        addr = _addr;
        port = _port;
        streamId = _streamId;
        connection = _conn;
        outOfOrderTask = new BTLStream$OutOfOrderDataTimeoutTask(this, _synchronousTaskQueue);
    }

    @Override
    public String toString() {
        StringBuilder s=  new StringBuilder(128);
        s.append("{")
            .append("stream: ").append(streamId)
            .append(", addr: ").append(addr).append(":").append(port)
            .append(", seq_in: ").append(seqIn)
            .append(", seq_out: ").append(seqOut)
            .append(", bytes_dropped: ").append(bytesDropped)
            .append(", bytes_from_origin:").append(bytesFromOrigin)
            .append(", bytes_to_handset: ").append(bytesToHandset)
            .append(", bytes_from_handset: ").append(bytesFromHandset)
            .append(", bytes_to_origin: ").append(bytesToOrigin)
            .append(", buffer: ").append(writeBuffer)
            .append("}");
        return s.toString();
    }

    // data from agent; a null buffer means the origin closed the stream.
    void receive(ByteBuffer buf, long offset) {
        // A body from BTLConnection.onRead is flipped, so limit equals its byte count; a null
        // buffer counts as 0 bytes.
        int len = (buf == null) ? 0 : buf.limit();
        if (closed) {
            dropWithCause(len, "stream already closed");
        } else {
            ++framesFromOrigin;
            bytesFromOrigin += len;
            // Example: seqIn 100 and a 50-byte frame at offset 100 are delivered at once and set
            // seqIn to 150; buffered frames are then drained.
            if (seqIn == offset) {
                if (buf == null) {
                    closeRead();
                } else {
                    seqIn += len;
                    deliver(buf);
                }
                if (firstFrame != null) {
                    drainFrames();
                }
            } else if (offset + len >= seqIn) {
                bufferOutOfOrder(buf, offset);
                drainFrames();
            } else {
                bytesSkipped += len;
            }
        }
    }
    
    // data from client
    void enqueueAll(ProxyWriteBuffer b) {
        // Registration with the connection happens only when this stream had nothing queued.
        boolean first = writeBuffer.isEmpty();
        Iterator<ByteBuffer> bufs = b.buffers.iterator();
        while(bufs.hasNext()) {
            ByteBuffer buf = bufs.next();
            writeBuffer.add(buf);
            framesFromHandset++;
            bytesFromHandset += buf.remaining();
        }
        // The buffers now belong to this stream, so the source buffer is emptied.
        b.buffers.clear();
        if (first) connection.enqueue(this, false);
    }
    
    void enqueue(ByteBuffer buf) {
        boolean wasempty = writeBuffer.isEmpty();
        framesFromHandset++;
        bytesFromHandset += buf.remaining();
        writeBuffer.add(buf);
        if (wasempty) connection.enqueue(this, false);
    }
    
    // data to client
    void deliver(ByteBuffer buf) {
        framesToHandset++;
        bytesToHandset += buf.remaining();
        consumer.deliver(this, buf);
    }

    // buffer a frame that arrived ahead of seqIn.
    void bufferOutOfOrder(ByteBuffer buf, long offset) {
        BTLMsg$ReadFrame frame = new BTLMsg$ReadFrame(streamId, buf, offset);
        // The timer starts when the first out-of-order bytes arrive; cancelling first keeps a
        // single schedule.
        if(pendingBytes == 0) {
            outOfOrderTask.cancel();  // Make sure no task is running.
            outOfOrderTask.schedule(TimeUnit.SECONDS, 5);
        }
        ++pendingFrames;
        pendingBytes += frame.length;
        // don't let a single stream go over 500k of buffered out-of-order data
        if (pendingBytes > 500*1000) {
            fail(BTLMsg$BTLControlStatus.OUT_OF_ORDER_DATA_FAILED);
            closeRead();
        } else if (lastFrame == null) {
            firstFrame = lastFrame = frame;
        } else if (frame.offset == lastFrame.offset) { // if last frame and current frame have same offset, drop 1
            --pendingFrames;
            if (frame.length > lastFrame.length) {
                pendingBytes -= lastFrame.length;
                bytesSkipped += lastFrame.length;
                lastFrame.data = frame.data;
                lastFrame.length = frame.length;
            } else {
                pendingBytes -= frame.length;
                bytesSkipped += frame.length;
            }
        } else if (frame.offset > lastFrame.offset) {
            // Appending after the largest offset keeps the list sorted.
            ++outOfOrderCount;
            lastFrame.next = frame;
            lastFrame = frame;
        } else if (frame.offset < firstFrame.offset) {  // move to front of pending
            ++inboundLimit;
            frame.next = firstFrame;
            firstFrame = frame;
        } else {
            // The offset lies between the head and tail here. The walk stops at the last node
            // whose successor has a smaller offset: with nodes at 200 and 400, a frame at 300 goes
            // after 200, while a frame at 200 stops on that node and takes the equal-offset path.
            BTLMsg$ReadFrame prev = firstFrame;
            while (prev != null && prev.next != null && prev.next.offset < frame.offset)
                prev = prev.next;
            // prev is null only when firstFrame is null while lastFrame is not.
            if (prev == null) {
                fail(BTLMsg$BTLControlStatus.OUT_OF_ORDER_LIST_BROKEN);
                return;
            }
            if (prev.offset == frame.offset) {
                if (frame.length > prev.length) {
                    --pendingFrames; pendingBytes -= prev.length;
                    bytesSkipped += prev.length;
                    prev.data = frame.data;
                    prev.length = frame.length;
                } else {
                    --pendingFrames; pendingBytes -= frame.length;
                    bytesSkipped += frame.length;
                }
            } else {
                frame.next = prev.next;
                prev.next = frame;
            }
        }
    }

    /**
     * Removes the frame's bytes from the pending totals and counts them as dropped; the caller
     * moves past the frame.
     */
    protected void dropFrame(BTLMsg$ReadFrame frame) {
        bytesDropped += frame.length;
        pendingBytes -= frame.length;
        --pendingFrames;
    }
    
    /**
     * Walks from the head while frames start at or before seqIn. A null-data end marker, or an
     * already closed stream, closes the read side and drops every remaining frame. A frame that
     * ends at or before seqIn is dropped, and one that overlaps has its overlap skipped. Example:
     * seqIn 150 and a 50-byte frame at 120 give readAmount 30, so 20 bytes are delivered and seqIn
     * becomes 170.
     */
    void drainFrames() {
        BTLMsg$ReadFrame frame = firstFrame;
        Boolean delivered = false;
        while (frame != null && seqIn >= frame.offset) {
            ByteBuffer data = null;
            long seqOffset = frame.offset, seqOffsetEnd = seqOffset+frame.length;
            long readAmount = seqIn - seqOffset;
            if (frame.data == null || closed) {
                closeRead();
                while (frame != null) {
                    dropFrame(frame);
                    frame = frame.next;
                }
            } else {
                if (seqIn >= seqOffsetEnd) {
                    if(TPLog.LOG12.isEnabled()) TPLog.LOG12.d("BTLStream", "Dropping redundant frame: "+frame);
                    dropFrame(frame);
                    frame = frame.next;
                    continue;
                } else if (seqIn > seqOffset) {
                    int pos = frame.data.position();
                    ((Buffer) frame.data).position(pos + (int)readAmount);
                    bytesDropped += readAmount;
                    if(TPLog.LOG12.isEnabled()) TPLog.LOG12.d("BTLStream", "Dropping redundent "+readAmount+" bytes");
                }
                data = frame.data;
                // The whole limit is removed from pendingBytes, while seqIn below advances only by
                // the bytes actually delivered.
                pendingBytes -=  (data == null ? 0 : data.limit());
                --pendingFrames;
                seqIn += (data == null ? 0 : data.remaining());
                deliver(data);
                delivered = true;
                frame = frame.next;
            }
        }
        // Every frame before this one was delivered or dropped, so the list now starts here.
        firstFrame = frame;
        if (firstFrame == null) {
            lastFrame = null;
            outOfOrderTask.cancel();
        }
        else if(delivered){
            // Progress was made but a gap remains, so the 5-second window restarts.
            outOfOrderTask.cancel();
            outOfOrderTask.schedule(TimeUnit.SECONDS, 5);
        }
    }

    // count bytes dropped for the given cause.
    void dropWithCause(int bytesLen, String extra) {
        bytesDropped += bytesLen;
        if(TPLog.LOG12.isEnabled()) 
        {
            StringBuilder s=  new StringBuilder(64);
            s.append("Dropping ").append(bytesLen).append(" bytes").append(" cause: ").append(extra);
            TPLog.LOG12.d("BTLStream", s.toString());
        }
    }
        
    /**
     * Builds one frame from the head buffer, with seq set to the stream offset of its first byte.
     * fill may copy only part of the buffer; a partly sent buffer stays at the head for the next
     * frame. The return value tells BTLConnection.writeNextFrame whether to keep this stream
     * queued.
     */
    boolean writeFrame(BTLMsg$WriteFrame frame) {
        frame.streamId = streamId;
        frame.seq = seqOut;
        ByteBuffer data = writeBuffer.peek();
        int copied = frame.fill(data);
        if (!data.hasRemaining()) {
            writeBuffer.remove();
        }
        frame.finish();
        seqOut += copied;
        bytesToOrigin += copied;
        ++writesToOrigin;
        return !writeBuffer.isEmpty();
    }
    
    // no more data expected in or out on this stream, the public side needs to know.
    void notifyClosed() {
        // Detaches the stream from the connection's lists when it has a connection, then tells the
        // consumer.
        if (connection != null)
            connection.removeStream(this);
        consumer.removeStream(this);
    }
    
    // error on the stream: close both directions.
    void fail(int failureCode) {
        if(TPLog.LOG12.isEnabled()) TPLog.LOG12.error("BTLStream", "Stream: "+this+" error: ("+
                                            failureCode+") "+BTLMsg$BTLControlStatus.describe(failureCode));
        if (closed && !writeClosed) {

        }
        // closeRead runs first, so the later closeWrite is the call that reaches notifyClosed.
        closeRead();
        closeWrite();
    }

    void closeWrite() {
        // Each direction is closed once; notifyClosed runs from whichever of closeWrite or
        // closeRead closes the second direction.
        if (!writeClosed) {
            writeClosed = true;
            if (closed) notifyClosed();
        }
    }

    // no more data in from origin.
    void closeRead() {
        if(TPLog.LOG12.isEnabled()) TPLog.LOG12.d("BTLStream", "Close read received for stream_id: "+streamId);
        if (!closed) {
            // A null delivery tells the consumer that no more input will follow.
            closed = true;
            // Both counters are set to -1 once the read side closes.
            inboundLimit = outOfOrderCount = -1;
            consumer.deliver(this, null);
            if (writeClosed) notifyClosed();
        }
    }

}
