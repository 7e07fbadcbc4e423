/*
 * Keeps BTL connections to one server address and the streams routed over them. openConnections
 * starts connectionCount non-blocking sockets, which wait in bootingConnections until
 * onConnectionBootstrapped moves each success into readyConnections and connectionsById.
 * openStream places a new stream on the least-loaded ready connection and sends a route request on
 * its control stream, and confirmRoute later records the stream's mapping. Markings become events
 * in pendingEvents, and dispatchEvents writes them to the matching connection's control stream.
 */
package com.velsarex.VelsaRexSDK.localProxy;

import android.util.SparseArray;

import com.velsarex.VelsaRexSDK.TPLog;
import com.velsarex.VelsaRexSDK.Utils.SynchronizedSparseIntArray;
import com.velsarex.VelsaRexSDK.Utils.SynchronousTaskQueue;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * Models a pool of BTL transport connections
 */
public class BTLClient implements BTLStream$Consumer {

    protected ArrayList<BTLConnection> bootingConnections;
    protected ArrayList<BTLConnection> readyConnections;
    protected InetSocketAddress serverAddress;
    protected SynchronousTaskQueue taskQueue;
    int connectionCount;
    final short sessionId=(short)(new Random().nextInt());
    int nextStreamId=10;
    private final SparseArray<BTLConnection> connectionsById = new SparseArray<BTLConnection>();
    private final SparseArray<BTLStream> streamsById = new SparseArray<BTLStream>();
    /**
     * Maps the first confirmRoute argument to the second. markObject uses the stored value as a
     * streamsById key, and removeStream searches by value to find the key.
     */
    private final SynchronizedSparseIntArray streamIndex = new SynchronizedSparseIntArray(20);
    /**
     * Holds at most one consumed marking per key while queueEvent refuses it; confirmRoute replays
     * it.
     */
    private final SparseArray<BTLMsg$ObjectMarking> pendingMarkings = new SparseArray<BTLMsg$ObjectMarking>(20);
    private final List<BTLMsg$Event> pendingEvents = Collections.synchronizedList(new ArrayList<BTLMsg$Event>());

    public boolean bootstrapped = false;
    private final Selector selector;
    long clientId;



    BTLClient(Selector selector, InetSocketAddress address, long clientId, int connCount, SynchronousTaskQueue taskQueue){
        this.selector = selector;
        this.taskQueue = taskQueue;
        this.clientId = clientId;
        bootingConnections = new ArrayList<BTLConnection>(connCount);
        readyConnections = new ArrayList<BTLConnection>(connCount);

        serverAddress = address;
        connectionCount = connCount;

    }

    int allocateStreamId() {
        int streamId = nextStreamId;
        nextStreamId +=2; // only even values
        return streamId;
    }


    void openConnections(Selector selector) throws IOException {
        for(int i=0;i<connectionCount;i++){
            openConnection(selector, serverAddress);
        }

    }


    BTLStream openStream(String addr, int port) {
        // Needs at least one ready connection, since get(0) throws on an empty list. It picks the
        // connection with the fewest streams and keeps the earliest one on ties.
        BTLConnection best = readyConnections.get(0);
        for(BTLConnection c:readyConnections){
            if(c.streams.size()<best.streams.size()){
                best=c;
            }
        }
        BTLStream stream = new BTLStream(best,allocateStreamId(),addr,port, taskQueue);
        streamsById.put(stream.streamId,stream);
        // The port is narrowed to short for routeTypeForPort: 80 and 8080 give route type 0, and
        // every other port gives 1.
        sendRouteRequest(stream,routeTypeForPort((short)port),best.controlStream);
        return  stream;


    }



    BTLStream getStream(int streamId){
        return streamsById.get(streamId);
    }


    byte routeTypeForPort(short port) {
         return  (port==80||port==8080)?(byte)0:(byte)1;
     }


    void confirmRoute(int streamId,int streamIdx){
        streamIndex.put(streamId,streamIdx);
        // The held marking is removed before the replay, and markObject can now resolve the stream
        // through the mapping just stored.
        BTLMsg$ObjectMarking marking=pendingMarkings.get(streamId);
        pendingMarkings.delete(streamId);
        if(marking!=null){
            markObject(streamId,marking.offset,marking.isConsumed());
        }

    }

    void releaseIndex(int streamId){
        streamIndex.removeKey(streamId);
    }

    void markObject(int streamId, long start, boolean consumed) {
        BTLStream stream=getStream(streamIndex.getValue(streamId));
        BTLMsg$ObjectMarking marking=new BTLMsg$ObjectMarking(start,stream,consumed);
        boolean queued = queueEvent(marking);
        // lastAck holds the offset only after a consumed marking is queued; a queued unconsumed
        // marking resets it to -1.
        if(queued) {
            if (consumed) {
                stream.lastAck=start;
            } else {
                stream.lastAck=-1;
            }
        } else {
            // the event could not be queued, so keep the marking until the route is confirmed
            if(consumed) {
                pendingMarkings.put(streamId, marking);
            }

        }

    }


    private boolean queueEvent(BTLMsg$Event event) {
        if(event!=null && event.hasConnection()){
            pendingEvents.add(event);
            selector.wakeup();
            return true;
        }
        return false;

    }

    int dispatchEvents() {
        int n=0;
        while(!pendingEvents.isEmpty()){
            // Events are taken oldest first. One whose connection id is no longer in
            // connectionsById is dropped but still counted in the returned total.
            BTLMsg$Event e=pendingEvents.remove(0);
            BTLConnection c=connectionsById.get(e.connectionId);
            if(c!=null) {
                c.controlStream.enqueueControl(ByteBuffer.wrap(e.toBytes()));
            }
            n++;
        }
        return n;
    }


    void openConnection(Selector selector,InetSocketAddress address) throws IOException {
        SocketChannel channel= SocketChannel.open();
        SelectionKey key;
        try {
            // The non-blocking connect returns at once, and OP_CONNECT lets the selector see when
            // it completes. Any IOException here closes the channel before it is rethrown.
            channel.configureBlocking(false);
            channel.connect(address);
            channel.socket().setTcpNoDelay(true);
            key=channel.register(selector, SelectionKey.OP_CONNECT);
        } catch (IOException e) {
            channel.close();
            throw e;
        }
        BTLConnection conn=new BTLConnection(this,key);
        bootingConnections.add(conn);


    }



    void onConnectionBootstrapped(BTLConnection btlConnection,Exception e) {

        // The connection leaves the booting list either way. Only a success joins readyConnections
        // and connectionsById under its hash; a failure has its key cancelled and its channel
        // closed.
        bootingConnections.remove(btlConnection);
        if(e==null){
            bootstrapped = true;
            readyConnections.add(btlConnection);
            connectionsById.put(btlConnection.hash, btlConnection);
        } else {
            TPLog.LOG10.info("TPLocalProxy","Error boot strapping btlconnection " + e.getMessage());
            // cleanup and close connection.
            try {
                if(btlConnection.key!=null) {
                    btlConnection.key.cancel();
                    btlConnection.key.channel().close();
                }
            } catch (IOException ignored) {
            }

        }


    }


    @Override
    public void deliver(BTLStream stream,ByteBuffer byteBuffer) {
        if(TPLog.LOG11.isEnabled()) TPLog.LOG11.d("BTLClient","received " + byteBuffer.limit() + " bytes");

    }

    public void onConnectionClosed(BTLConnection btlConnection) {
        connectionsById.remove(btlConnection.hash);
    }

    @Override
    public void removeStream(BTLStream s) {
        // Searches by value because the stream's own id is stored as the value. When no entry
        // holds it, the stream is only removed from streamsById.
        int streamIdx = streamIndex.indexOfValue(s.streamId);
        if(streamIdx<0){
            streamsById.remove(s.streamId);
            return;
        }
        int streamId= streamIndex.keyAt(streamIdx);


        // An outstanding offset is sent again as an unconsumed marking before the mapping is
        // released, and any held marking for the key is discarded.
        if(s.lastAck!=-1){
            markObject(streamId, s.lastAck, false);
            s.lastAck=-1;
            pendingMarkings.remove(streamId);
        }
        streamsById.remove(s.streamId);
        releaseIndex(streamId);
    }

    void sendRouteRequest(BTLStream stream, byte connectionType, BTLStream$BTLControlStream controlStream) {
        BTLMsg$RouteRequest req = new BTLMsg$RouteRequest();
        req.routeType=connectionType;
        req.host=stream.addr;
        req.port=(short) stream.port;
        // The stream id is narrowed to short, so ids above 32767 wrap to negative values.
        req.streamId= (short) stream.streamId;
        controlStream.enqueueControl(ByteBuffer.wrap(req.toBytes()));
    }
}
