/*
 * Relays bytes between a local leg and a remote leg that is attached later. Until the remote leg
 * exists, local data piles up in pendingBuffer; report asks the daemon to connect, and
 * attachRemote moves the pending data over. The end of reading on one leg closes the other leg's
 * write side once its buffer is empty, or else marks that buffer closed. The end of writing on one
 * leg closes the other leg's read side. tryClose closes the whole channel when the local leg can
 * no longer write or the remote leg is closed both ways.
 */
package com.velsarex.VelsaRexSDK.localProxy;

import com.velsarex.VelsaRexSDK.TPLog;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;

class ProxyChannel implements ProxyChannelLeg.Delegate {
    
    // the local source of data. this is initially connected.
    ProxyChannelLeg localLeg;
    // the "other" side of the channel. this is initially null
    // until client connect request gets received.
    ProxyChannelLeg remoteLeg;
    
    // bytes that could not be routed to either leg.
    long unroutedBytes;

    // local leg's port, cached
    final int legId;
    
    ProxyDaemon daemon;
    
    // bytes written before remoteLeg leg is created.
    ProxyWriteBuffer pendingBuffer;
    
    ProxyChannel(ProxyChannelLeg _localLeg) {
        localLeg = _localLeg;
        // The local leg's port is cached at construction.
        legId = localLeg.port;
        pendingBuffer = new ProxyWriteBuffer();
    }

    /**
     * If the remote leg already has a buffer, the pending buffers are moved into it in order.
     * Otherwise the pending buffer object becomes the remote leg's buffer, carrying its closed
     * flag along.
     */
    void attachRemote(ProxyChannelLeg _remoteLeg) {
        remoteLeg = _remoteLeg;
        // Read before the buffers move, because pendingBuffer may become the remote leg's own
        // buffer.
        boolean localEnded = pendingBuffer.closed;
        if (remoteLeg.writeBuffer != null) {
            while(true) {
                ByteBuffer buf = pendingBuffer.peek();
                if (buf == null) break;
                pendingBuffer.remove();
                remoteLeg.writeBuffer.add(buf);
            }
        } else {
            remoteLeg.writeBuffer = pendingBuffer;
        }
        remoteLeg.flushWrites();
        // The local side ended before the remote leg attached. If nothing is left to send, the
        // remote write side closes now; otherwise its buffer is marked closed.
        if (localEnded) {
            if (remoteLeg.writeBuffer.isEmpty()) {
                if (!remoteLeg.writeClosed) remoteLeg.closeWrite();
                this.tryClose();
            } else {
                remoteLeg.writeBuffer.closed = true;
            }
        }
    }
    
    @Override public String toString() {
        StringBuilder sb = new StringBuilder(256);
        sb.append("ProxyChannel local: ").append(localLeg).append(" remote: ").append(remoteLeg);
        return sb.toString();
    }

    public void close() {
        if(TPLog.LOG10.isEnabled("TPProxyChannel")) TPLog.LOG10.d("TPProxyChannel", "ProxyChannel close");
        localLeg.close();
        if (remoteLeg != null) remoteLeg.close();
        if (null != daemon) {
            daemon.removeChannel(this);
            daemon=null;
        }
    }
   
    @Override public void onData(ProxyChannelLeg _src, ByteBuffer buf) {
        // Local data goes to the remote leg, or is held in pendingBuffer until one is attached.
        // Remote data goes to the local leg. Anything else is only counted.
        if (_src == localLeg) {
            // some data in local received.
            if (remoteLeg != null) {
                remoteLeg.enqueue(buf);
            } else if (pendingBuffer != null) {
                pendingBuffer.add(buf);
            }
        } else if (_src == remoteLeg && localLeg != null) {
            localLeg.enqueue(buf);
        } else {
            unroutedBytes += buf.remaining();
        }
    }
    
    @Override public void onReadEnd(ProxyChannelLeg _src) {
        ProxyChannelLeg other;
        if (_src == remoteLeg) {
            other = localLeg;
        } else if (_src == localLeg) {
            other = remoteLeg;
        } else {
            if(TPLog.LOG10.isEnabled()) TPLog.LOG10.error("TPProxyChannel", "Unable to lookup other leg of channel");
            return;
        }
        if (other != null && other.writeBuffer != null) {
            if (other.writeBuffer.isEmpty()) {
                other.closeWrite();
                this.tryClose();
            } else {
                other.writeBuffer.closed = true;
            }
        } else if (other == null && pendingBuffer != null) {
            pendingBuffer.closed = true;
        }
    }
        
    @Override public void onWriteEnd(ProxyChannelLeg _src) {
        ProxyChannelLeg other;
        if (_src == remoteLeg) other = localLeg;
        else if (_src == localLeg) other = remoteLeg;
        else {
            if(TPLog.LOG10.isEnabled()) TPLog.LOG10.error("TPProxyChannel", "Unable to lookup other leg of channel");
            return;
        }
        if (TPLog.LOG10.isEnabled()) TPLog.LOG10.d("TPProxyChannel", "Closing read in "+other);
        // The peer cannot accept more bytes, so the other leg stops reading.
        other.closeRead();
        this.tryClose();
    }

    @Override
    public void report(String _host, int _port) {
        boolean success = false;
        try {
            if(TPLog.LOG10.isEnabled()) TPLog.LOG10.d("TPProxyChannel", "onRemoteConnectRequest" + " host[" + _host + "]; port[" + _port + "]");
            // Requires a non-null host and a port from 1 to 65534. Any exception from building the
            // address or connecting is caught, and the channel is then closed.
            if(_host != null && _port > 0 && _port < 65535){    
            
                //  Initiate connection to remote server
                InetSocketAddress remoteAddress    = new InetSocketAddress(_host, _port);
                daemon.connectRemote(remoteAddress, this);
                success = true;
            }
        } catch (Exception e) {
            if(TPLog.LOG10.isEnabled()) e.printStackTrace();
        }
        if (!success) {
            if(TPLog.LOG10.isEnabled()) TPLog.LOG10.d("TPProxyChannel", "Error with requests remote connection to " + _host + ":" + _port);
            close();
        }
    }

    void tryClose() {
        if(TPLog.LOG10.isEnabled()) TPLog.LOG10.d("TPProxyChannel", "tryClose()");
        // The channel closes when the local leg can no longer write, or when the remote leg exists
        // and is closed in both directions.
        if (localLeg.writeClosed) {
            close();
        } else if (remoteLeg != null && remoteLeg.readClosed && remoteLeg.writeClosed) {
            close();
        }
    }
    
}
