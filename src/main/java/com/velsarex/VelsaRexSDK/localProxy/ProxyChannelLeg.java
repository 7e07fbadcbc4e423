/*
 * Wraps one non-blocking socket of a proxied connection and moves bytes between it and a delegate.
 * Bytes read from the socket go to the delegate through onData. Bytes bound for the socket are
 * queued with enqueue, which turns on write interest so the selector later calls onWrite, and
 * flushWrites drains the queue. Each direction closes on its own: end of input or a failed write
 * half-closes that side and reports it through onReadEnd or onWriteEnd. close shuts both halves,
 * cancels the key and closes the channel.
 */
package com.velsarex.VelsaRexSDK.localProxy;

import com.velsarex.VelsaRexSDK.TPLog;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.nio.channels.CancelledKeyException;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;

class ProxyChannelLeg implements SelectionKeyDelegate {
    /**
     * Remote port of the wrapped socket, or -1 when there is no key or its channel is not a
     * SocketChannel.
     */
    final int port;
    interface Delegate {
        void onWriteEnd(ProxyChannelLeg fromLeg);
        void onReadEnd(ProxyChannelLeg fromLeg);
        void onData(ProxyChannelLeg fromLeg, ByteBuffer byteBuffer);
        void report(final String eventNamespace, int eventId);
    }

    protected WeakReference<SelectionKey> keyRef;

    ProxyWriteBuffer writeBuffer;

    Delegate delegate;

    /**
     * Set once that half is shut down; closeRead and closeWrite return early when it is already
     * set, so repeated closes do nothing more.
     */
    protected boolean readClosed;
    protected boolean writeClosed;

    protected long bytesRead;
    protected long bytesWritten;

    ProxyChannelLeg(Delegate delegate, ProxyWriteBuffer initalWriteBuffer) {
        this(null, delegate, initalWriteBuffer);
    }

    ProxyChannelLeg(SelectionKey key, Delegate delegate, ProxyWriteBuffer initalWriteBuffer) {
        this.delegate = delegate;
        this.writeBuffer = initalWriteBuffer != null ? initalWriteBuffer : new ProxyWriteBuffer();
        this.keyRef = key != null ? new WeakReference<SelectionKey>(key) : null;
        if( keyRef != null && keyRef.get().channel() instanceof SocketChannel )
            port = ((SocketChannel)keyRef.get().channel()).socket().getPort();
        else
            port = -1;
    }

    /**
     * Queues a buffer for the socket; a null buffer marks end of stream, after which flushWrites
     * half-closes output once the queue drains. Write interest is added only if it is missing, and
     * a key cancelled meanwhile is ignored, which leaves the data queued.
     */
    void enqueue(ByteBuffer byteBuffer) {
        SelectionKey key = keyRef.get();

        writeBuffer.add(byteBuffer);

        try {
            if(key != null && (key.interestOps() & SelectionKey.OP_WRITE) ==0 ) {
                key.interestOps(key.interestOps() | SelectionKey.OP_WRITE);
            }
        } catch (CancelledKeyException e) {
            if (TPLog.LOG10.isEnabled())
                e.printStackTrace();
        }

    }

    /**
     * Writes queued buffers front to back until the queue empties or the socket takes only part of
     * one. Example: a 100-byte head buffer that takes 60 bytes keeps its 40 remaining bytes at the
     * head with write interest still on, so the next writable event resumes there; once peek
     * returns null, write interest is cleared.
     */
    void flushWrites() {
        ByteBuffer buffer = null;
        int count = 0;
        if(!this.writeClosed){
            SelectionKey key = keyRef.get();
            SocketChannel ch = (SocketChannel)key.channel();
            try {
                while ((buffer = writeBuffer.peek()) != null) {
                count = ch.write(buffer);
                if (TPLog.LOG13.isEnabled())
                    TPLog.LOG13.d("TPProxyChannelLeg", toString() + " wrote " + count + "bytes");

                if (count == -1) {
                    break;
                }
                bytesWritten += count;
                if (buffer.remaining() > 0)
                    break;
                writeBuffer.remove();
            }
        }
            catch(Throwable t){
                // Any failure drops the head buffer and is handled as the end of the write side.
                writeBuffer.remove();
                count = -1;
            }

        if (count == -1) {
            closeWrite();
            if (TPLog.LOG12.isEnabled()) {
                TPLog.LOG12.d("TPProxyChannelLeg", this + " - " + "ProxyChannelLeg writeChannel count == -1");
            }
            delegate.onWriteEnd(this);
        } else if(buffer == null) {
            // nothing left to write: stop waiting for writability
            key.interestOps(key.interestOps() & ~SelectionKey.OP_WRITE);
            // The null end marker was queued, so a drained queue means every queued byte has been
            // written.
            if(writeBuffer.closed)
            {
                closeWrite();
                delegate.onWriteEnd(this);
            }
        }
    }
    }

    void deliver(ByteBuffer packet){
        delegate.onData(this, packet);
    }

    /**
     * Reads into fresh 4096-byte buffers and delivers each non-empty one. It loops only while a
     * read fills the buffer completely, since more bytes may be waiting; a short read or 0 ends
     * the loop until the next readable event. End of stream (-1) or an IOException half-closes
     * input and calls onReadEnd.
     */
    void readChannel() {
        if(this.readClosed)
            return;

        SocketChannel ch = (SocketChannel)keyRef.get().channel();
        int count;
        // keep reading while full buffers come in
        do {
            try{
                ByteBuffer buffer = ByteBuffer.allocate(4096);
                count = ch.read(buffer);
                if (TPLog.LOG13.isEnabled())
                    TPLog.LOG13.d("TPProxyChannelLeg", toString() + " read in " + count + " bytes");

                if (count > 0) {
                    buffer.flip(); // make buffer available for reading
                    deliver(buffer);
                    bytesRead += count;
                }
            }
            catch(IOException e){
                count = -1;
                if (TPLog.LOG13.isEnabled("TPProxyChannelLeg")) {
                    e.printStackTrace();
                }
                break;
            }
        } while (count == 4096);

        if (count == -1) {
            closeRead();

            if (TPLog.LOG12.isEnabled())
                TPLog.LOG12.d("TPProxyChannelLeg", this + " - " + "ProxyChannelLeg readChannel count == -1");


            delegate.onReadEnd(this);
        }
    }

    /**
     * The daemon registers leg keys for read and write only, so accept and connect events reaching
     * a leg are errors.
     */
    @Override
    public void onAccept(SelectionKey key) {
        throw new IllegalStateException("unexpected accept callback");
    }

    @Override
    public void onConnect(SelectionKey key) {
        throw new IllegalStateException("unexpeced connect callback");
    }

    @Override
    public void onWrite(SelectionKey key) {
        // called in context of the daemon
        flushWrites();
    }

    @Override
    public void onRead(SelectionKey key) {
        readChannel();
    }

    /**
     * Closes the read half, then the write half, before cancelling the key and closing the
     * channel; each half-close sets its flag even if the shutdown throws.
     */
    void close(){
        SelectionKey key;
        if(keyRef != null) {
            key = keyRef.get();
        }else{
            key = null;
        }
        if(!this.readClosed)
            closeRead();
        if(!writeClosed)
            closeWrite();

        if( key != null ){
            SocketChannel ch = (SocketChannel)key.channel();
            key.cancel();
            if( ch != null ){
                try {
                    ch.close();
                }
                catch(Throwable t){
                    if (TPLog.LOG10.isEnabled()) {
                        t.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("{ super: ").append(super.toString());
        sb.append(" { in:").append(bytesRead).append(", out:").append(bytesWritten);
        if( readClosed )
            sb.append(", READ_CLOSED ");
        if( writeClosed )
            sb.append(", WRITE_CLOSED");
        sb.append("}}");

        return sb.toString();
    }

    /**
     * Half-closes output so the peer sees end of stream while input can still be read. Bytes still
     * queued are only logged, not flushed, and writeClosed is set even if the shutdown fails.
     */
    void closeWrite() {
        if(this.writeClosed)
            return;
        try {
        if (!this.writeBuffer.isEmpty())
            TPLog.LOG13.d("TPProxyChannelLeg", "Closing while bytes are pending");

        SelectionKey key = keyRef.get();
        SocketChannel ch = (SocketChannel)key.channel();

        key.interestOps(key.interestOps() & ~SelectionKey.OP_WRITE);
        if (TPLog.LOG13.isEnabled())
            TPLog.LOG13.d("TPProxyChannelLeg", "Channel Leg Write Close:" + this);

        //shutdown write
            if( ch.socket() != null && !ch.socket().isOutputShutdown() )
                ch.socket().shutdownOutput();
        }
        catch(Throwable t){
            if (TPLog.LOG10.isEnabled()) {
                t.printStackTrace();
            }
        }
        this.writeClosed = true;
    }

    /**
     * Drops read interest so the selector stops reporting readability, then shuts down input;
     * readClosed is set whatever happens inside the try.
     */
    void closeRead() {
        if(this.readClosed) {
            if (TPLog.LOG13.isEnabled())
                TPLog.LOG13.d("TPProxyChannelLeg", "mReadClosed");
            return;
        }

        try {
            SelectionKey key = keyRef.get();
            SocketChannel ch = (SocketChannel)key.channel();
            key.interestOps(key.interestOps() & ~SelectionKey.OP_READ);
            if( ch.socket() != null && !ch.socket().isInputShutdown() )
                ch.socket().shutdownInput();
        }
        catch(Throwable t){
            if (TPLog.LOG10.isEnabled())
                t.printStackTrace();
        }
        this.readClosed = true;
    }
}
