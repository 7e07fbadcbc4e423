package com.velsarex.VelsaRexSDK.localProxy;

import com.velsarex.VelsaRexSDK.TPLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;

/**
 * This is the state of a particular channel in the middle of writing/reading
 * the bootstrap message. We write the join request and expect to get response.
 */
class BTLConnection$ConnectionBootstrapping implements SelectionKeyDelegate {

    final BTLConnection connection;

    BTLConnection$ConnectionBootstrapping(BTLConnection _connection) {
        connection = _connection;
    }

    @Override
    public void onAccept(SelectionKey key){
        throw new IllegalStateException("BTLConnections shouldn't be handling accept");
    }

    /**
     * On a completed connect, Nagle is turned off and interest switches to write only, so the next
     * event sends the join request. An unfinished connect cancels the key. An IOException is
     * logged and reported to the client, and the connection is closed.
     */
    @Override
    public void onConnect(SelectionKey _key)  {
        SocketChannel chan = (SocketChannel)_key.channel();
        boolean connected = false;
        try {
            connected = chan.finishConnect();
            if (connected) {
                chan.socket().setTcpNoDelay(true);
                _key.interestOps(SelectionKey.OP_WRITE);
            } else {
                _key.cancel();
            }
        } catch (IOException e) {
            if(TPLog.LOG13.isEnabled("TPLocalProxy")) e.printStackTrace();
            connection.client.onConnectionBootstrapped(connection, e);
            connection.close(_key);
        }
    }

    /**
     * The layout is two zero bytes, the body length as 16-bit big-endian, four zero sequence
     * bytes, then the body. A 300-byte body gives the header 0,0,0x01,0x2C,0,0,0,0. Only the low
     * 16 bits of the length are written.
     */
    ByteBuffer buildJoinRequest() {
        BTLMsg$JoinReq joinRequest = new BTLMsg$JoinReq(connection.client.clientId, connection.client.sessionId, 0);
        byte[] body = joinRequest.toBytes();
        ByteArrayOutputStream os = new ByteArrayOutputStream(8+body.length);
        os.write(0);
        os.write(0);
        os.write(body.length>>8);
        os.write(body.length);
        os.write(0); os.write(0); os.write(0); os.write(0); // 4 byte seqno all 0 for join
        os.write(body, 0, body.length);
        return ByteBuffer.wrap(os.toByteArray());
    }
    
    /**
     * Interest moves to read after one write call. A failure is reported to the client before the
     * connection closes.
     */
    @Override
    public void onWrite(SelectionKey _key) {
        ByteBuffer to_send = buildJoinRequest();
        int len = -1;
        Exception err = null;
        try {
            SocketChannel chan = (SocketChannel)_key.channel();
            len = chan.write(to_send);
            _key.interestOps(SelectionKey.OP_READ);
        } catch (Exception e) {
            err = e;
            len = -1;
        }
        if (len > 0) {
            connection.bytesSent += len;
            connection.writeOps++;
        }
        if (len == -1) {
            if (err == null) err = new IOException("Write failed");
            connection.client.onConnectionBootstrapped(connection, err);
            connection.close(_key);
        }
    }
    
    /**
     * The response bytes are counted but not parsed. Attaching the connection to the key hands all
     * later events to BTLConnection, with both read and write interest.
     */
    @Override
    public void onRead(SelectionKey _key) {
        SocketChannel chan = (SocketChannel)_key.channel();
        ByteBuffer joinresp = ByteBuffer.allocate(1024);
        int len = -1;
        Exception err = null;
        try {
            len = chan.read(joinresp);
            if (len == -1) throw new IOException("Read failed");
            connection.client.onConnectionBootstrapped(connection, null);
            _key.attach(connection); // successful close of connection bootstrapping.
            _key.interestOps(SelectionKey.OP_READ | SelectionKey.OP_WRITE);
        } catch (Exception e) {
            err = e;
            len = -1;
        }
        
        if (len > 0) {
            connection.bytesReceived += len;
            connection.readOps++;
        }
        
        if (len == -1) {
            if (err == null) err = new IOException("Read failed");
            connection.client.onConnectionBootstrapped(connection, err);
            connection.close(_key);
        }
    }
        
}
