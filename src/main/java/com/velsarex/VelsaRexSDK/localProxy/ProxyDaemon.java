/*
 * Runs a selector loop on its own thread and serves as a local HTTP proxy endpoint. The
 * constructor starts the thread and blocks until run has bound a server socket on an ephemeral
 * port, then exposes that port as httpProxy. Each accepted client socket gets an AuthHandlingLeg
 * inside a new ProxyChannel. When a ProxyChannel asks for a remote side through connectRemote, the
 * daemon either opens a stream over the BTL client, once that client is bootstrapped, or starts a
 * non-blocking socket connect that finishConnect completes later. Each loop pass dispatches BTL
 * control events, runs due tasks, then selects and routes ready keys to their attached
 * SelectionKeyDelegate.
 */
package com.velsarex.VelsaRexSDK.localProxy;

import com.velsarex.VelsaRexSDK.TPLog;
import com.velsarex.VelsaRexSDK.Utils.SynchronousTaskQueue;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class ProxyDaemon extends Thread implements SelectionKeyDelegate {
    /**
     * Ephemeral port the server socket was bound to; run sets it to -1 if startup throws.
     */
    public int localPort;
    public Proxy httpProxy;

    Object lock;
    Selector selector;

    ArrayList<ProxyChannel> channels;
    BTLClient btlClient;

    boolean running;
    private SelectionKey serverKey;
    private long localConnects;
    private long remoteConnects;
    private long readReceived;
    private long writeReceived;
    private long badSelectKeys;
    private long earlyWakeUps;
    private long timesExpired;
    private long btlCtlMsgs;
    /**
     * Delayed tasks shared with the BTL client; nextDelay runs the due ones and turns the next
     * deadline into the select timeout.
     */
    protected SynchronousTaskQueue taskQueue = new SynchronousTaskQueue();

    /**
     * When true, BTL streams are opened with a fixed placeholder name instead of the remote
     * address's host name.
     */
    static boolean hideHostnames = false;

    public ProxyDaemon() throws IOException, InterruptedException {
        this("BTLProxy", null, 0, 0);
    }

    public ProxyDaemon(InetSocketAddress btlServer, long customerId, int appId) throws IOException, InterruptedException {
        this("BTLProxy", btlServer, customerId, appId);
    }

    private ProxyDaemon(String name, InetSocketAddress btlServer, long customerId, int appId) throws IOException, InterruptedException {
        super(name);
        this.selector = Selector.open();
        this.channels = new ArrayList<ProxyChannel>();
        this.lock = new Object();
        // Both public constructors pass this name, so they always create a BTL client on the same
        // selector and task queue.
        this.btlClient = name.equals("BTLProxy") ? new BTLClient(this.selector, btlServer, customerId, appId, taskQueue) : null;
        startAndWait();
    }

    /**
     * start is called while lock is held, so the notifyAll in run, which needs the same monitor,
     * cannot happen before wait releases it; otherwise the notification could be lost and the
     * constructor would wait forever.
     */
    private void startAndWait() throws InterruptedException {
        synchronized (lock) {
            start();
            lock.wait();
        }
        InetSocketAddress address = InetSocketAddress.createUnresolved("127.0.0.1", localPort);
        httpProxy = new java.net.Proxy(Proxy.Type.HTTP, address);
    }

    public void markObject(int connId, int objId, boolean started) {
        if(TPLog.LOG13.isEnabled()){
            String mark = started ? "start" : "end";
            TPLog.LOG13.info("TPLocalProxy", "markObjectStartEnd: {obj: " + objId + ", conn: " + connId +", mark: " + mark + "}");
        }
        btlClient.markObject(connId, objId, started);
    }

    @Override
    public String toString(){
        StringBuilder sb = new StringBuilder();
        sb.append(super.toString());
        sb.append("\n\tlocal_connects:\t").append(this.localConnects).append("\tremote_connects: ").append(this.remoteConnects);
        sb.append("\n\tread_received:\t").append(this.readReceived).append("\twrite_received:\t").append(this.writeReceived);
        sb.append("\n\tbad_select_keys:\t").append(this.badSelectKeys).append("\tearly_wake_up:\t").append(this.earlyWakeUps);
        sb.append("\n\ttimes_expired:\t").append(this.timesExpired).append("\tbtl_ctl_msgs:\t").append(this.btlCtlMsgs);

        sb.append("\n\tbtl_client:\t").append(this.btlClient);

        sb.append("\n\tSelector:"+selector);
        for (Iterator<ProxyChannel> iter = channels.iterator(); iter.hasNext(); ) {
            ProxyChannel elem = iter.next();
            sb.append("\n\t  " + elem);
        }
        return sb.toString();
    }

    @Override
    public void run() {
        this.running = true;
        if (TPLog.LOG13.isEnabled("TPLocalProxy"))
            TPLog.LOG13.d("TPLocalProxy", "Starting local proxy...");

        try {
            if( btlClient != null )
                btlClient.openConnections(this.selector);

            ServerSocketChannel serverChannel = ServerSocketChannel.open();
            serverChannel.configureBlocking(false);
            ServerSocket ss = serverChannel.socket();
            // bind(null) picks an ephemeral port on an automatically chosen address; the port is
            // read back for the proxy address.
            ss.bind(null);
            localPort = ss.getLocalPort();
            // The daemon itself is the attachment, so accept events reach onAccept.
            serverKey = serverChannel.register(selector, SelectionKey.OP_ACCEPT, this);

            synchronized(lock){
                lock.notifyAll();
            }

            while(this.running){
                // An IOException from one pass is logged and the loop carries on.
                try {
                    selectAndDispatch();
                }
                catch(IOException e){
                    if (TPLog.LOG10.isEnabled()) {
                        e.printStackTrace();
                    }
                }
            }
        }
        catch(Throwable t){
            // Startup or loop failure: localPort is marked -1 and the waiter is still notified so
            // the constructor does not block forever.
            t.printStackTrace();
            this.running = false;
            this.localPort = -1;
            this.httpProxy = null;
            synchronized(lock){
                lock.notifyAll();
            }
        }

        // Closes every registered channel, server and client sockets alike, before closing the
        // selector.
        try {
            if( this.selector != null ) {
                for (SelectionKey k : this.selector.keys())
                    k.channel().close();
                this.selector.close();
            }
            this.serverKey = null;
            this.selector = null;
        }
        catch(Exception e){
            if (TPLog.LOG10.isEnabled())
                e.printStackTrace();
        }
    }

    /**
     * Accepts one client, sets no-delay and a 10-second linger, and registers it for reading. It
     * links an AuthHandlingLeg and a new ProxyChannel to each other; the leg, not the channel, is
     * the key attachment, so read and write callbacks go straight to the leg.
     */
    private void acceptChannel(SelectionKey serverKey) {
        SelectionKey key = null;
        SocketChannel socketChannel = null;
        try {
            ServerSocketChannel serverChannel = (ServerSocketChannel)serverKey.channel();
            socketChannel = serverChannel.accept();
            Socket s = socketChannel.socket();
            s.setTcpNoDelay(true);
            s.setSoLinger(true, 10);
            socketChannel.configureBlocking(false);

            key = socketChannel.register(selector, SelectionKey.OP_READ);

            AuthHandlingLeg leg = new AuthHandlingLeg(key,null,null);
            ProxyChannel proxyChannel = new ProxyChannel(leg);
            proxyChannel.daemon = this;
            leg.delegate = proxyChannel;
            key.attach(leg);
            channels.add(proxyChannel);

        } catch (IOException e) {
            // On failure the registered key and the socket are released so nothing stays in the
            // selector.
            if( key != null )
                key.cancel();
            if(socketChannel != null) {
                try {
                    socketChannel.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onAccept(SelectionKey key) {
        acceptChannel(key);
    }

    @Override
    public void onConnect(SelectionKey key) {
        finishConnect(key);
    }

    /**
     * The daemon is the attachment only of the server key, which is registered for accept, so read
     * and write events here are errors.
     */
    @Override
    public void onWrite(SelectionKey key) {

        throw new IllegalStateException("");
    }

    @Override
    public void onRead(SelectionKey key) {
        throw new IllegalStateException("");
    }

    /**
     * With a bootstrapped BTL client, the remote side is a BTL stream attached at once and the
     * route is confirmed. Otherwise a non-blocking connect is started and registered for
     * OP_CONNECT with the ProxyChannel itself as attachment, which is how selectAndDispatch
     * recognises it and calls finishConnect. If that setup throws, the socket is closed and the
     * exception is rethrown.
     */
    void connectRemote(InetSocketAddress remoteAddr, ProxyChannel proxyChannel) throws IOException {
        if (TPLog.LOG13.isEnabled())
            TPLog.LOG13.d("TPLocalProxy", "startRemoteConnection btlClient[" + btlClient + "] btlClient.connected: [" + btlClient.bootstrapped );
        
        if( btlClient != null && btlClient.bootstrapped) {
            String hostName = hideHostnames ?  "inaccessible.hostname" : remoteAddr.getHostName();
            BTLStream stream = btlClient.openStream(hostName, remoteAddr.getPort());
            BTLChannelLeg leg = new BTLChannelLeg(stream,proxyChannel,null);
            proxyChannel.attachRemote(leg);

            btlClient.confirmRoute(proxyChannel.legId, stream.streamId);
        }
        else {
            SocketChannel socketChannel = SocketChannel.open();
            try {
                socketChannel.socket().setTcpNoDelay(true);
                socketChannel.configureBlocking(false);
                socketChannel.connect(remoteAddr);
                socketChannel.register(selector, SelectionKey.OP_CONNECT, proxyChannel);
            } catch (IOException e) {
                socketChannel.close();
                throw e;
            }
        }
        
        if (TPLog.LOG4.isEnabled())
            TPLog.LOG4.info("TPLocalProxy", "proxy connect " + remoteAddr);
    }

    /**
     * Completes a pending connect. Registering again on the same selector returns the same key
     * with interest set to read and write, so the first writable event runs flushWrites, which
     * clears write interest if nothing is queued. The new ProxyChannelLeg replaces the
     * ProxyChannel as attachment, so later events go to the leg. A false result or an IOException
     * closes the whole ProxyChannel.
     */
    static void finishConnect(SelectionKey key) {
        SocketChannel socketChannel = (SocketChannel)key.channel();
        ProxyChannel proxyChannel = (ProxyChannel)key.attachment();
        try {
            if( socketChannel.finishConnect() ) {
                Socket s = socketChannel.socket();
                s.setTcpNoDelay(true);
                s.setSoLinger(true, 10);
                key = socketChannel.register(key.selector(), SelectionKey.OP_READ | SelectionKey.OP_WRITE);
                ProxyChannelLeg leg = new ProxyChannelLeg(key, proxyChannel,null);
                proxyChannel.attachRemote(leg);
                key.attach(leg);
            }
            else {
                key.cancel();
                proxyChannel.close();
            }
        } catch (IOException e) {
            if (TPLog.LOG13.isEnabled("TPLocalProxy")) {
                e.printStackTrace();
            }
            try {
                proxyChannel.close();
                socketChannel.close();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Called when a ProxyChannel finishes, so the list stops holding it.
     */
    void removeChannel(ProxyChannel proxyChannel) {
        channels.remove(proxyChannel);
        if (TPLog.LOG13.isEnabled())
            TPLog.LOG13.d("TPLocalProxy", "Channel removed. " + channels.size() + " channels left.");

    }

    /**
     * Example: OP_READ | OP_WRITE gives "READ WRITE " with a trailing space; 0 gives an empty
     * string.
     */
    public static String describeOps(int ops) {
        StringBuilder sb = new StringBuilder();
        if ((ops & SelectionKey.OP_ACCEPT) == SelectionKey.OP_ACCEPT)
            sb.append("ACCEPT ");
        if ((ops & SelectionKey.OP_CONNECT) == SelectionKey.OP_CONNECT)
            sb.append("CONNECT ");
        if ((ops & SelectionKey.OP_READ) == SelectionKey.OP_READ)
            sb.append("READ ");
        if ((ops & SelectionKey.OP_WRITE) == SelectionKey.OP_WRITE)
            sb.append("WRITE ");
        return sb.toString();
    }

    /**
     * Runs due tasks through runDueTasks, adding the returned count to timesExpired, then returns
     * milliseconds until the next task. It returns 0 when the queue is empty, which makes select
     * block until a key is ready or the selector is woken, and 20 when the head task is already
     * overdue, so select still returns soon.
     */
    protected long nextDelay() {

        // start executing picked tasks
        this.timesExpired += this.taskQueue.runDueTasks();
        long res = 0;

        if (!this.taskQueue.isEmpty()) {
            res = this.taskQueue.peek().getDelay(TimeUnit.MILLISECONDS);
            if(res <= 0)
            {
                res = 20;
            }
        }
        return res;
    }

    private void selectAndDispatch() throws IOException {
        long nSelectTimeout = 0;
        int nCtlMsgs = 0;

        // Control events are dispatched before the timeout is computed; their count also separates
        // an idle wake-up from one caused by control traffic.
        if( this.btlClient != null )
        {
            nCtlMsgs += this.btlClient.dispatchEvents();
            this.btlCtlMsgs += nCtlMsgs;
        }
        // Example of the rounding below: 35 ms gives 35 % 20 = 15, so (35 / 20 + 1) * 20 = 40 ms;
        // 0 and 40 stay unchanged, and 0 keeps select blocking.
        nSelectTimeout = nextDelay();

        // round the timeout up to a multiple of 20 ms
        if (nSelectTimeout % 20 != 0)
            nSelectTimeout = (nSelectTimeout / 20 + 1) * 20;

        if (TPLog.LOG13.isEnabled())
            TPLog.LOG13.d("TPLocalProxy", "Selecting with timeout " + nSelectTimeout);

        int nkeys = selector.select(nSelectTimeout);
        Set<SelectionKey> keys = selector.selectedKeys();
        Iterator<SelectionKey> iter = keys.iterator();

        if( nkeys == 0 ) {
            if( nCtlMsgs == 0)
                this.earlyWakeUps++;
        }
        else
            while(iter.hasNext()){
                SelectionKey key = iter.next();
                // The key must be removed from the selected set; otherwise the next select would
                // report it again even with no new readiness.
                iter.remove();
                if (!key.isValid()) {
                    this.badSelectKeys++;
                    continue;
                }
                // A key whose attachment is still a ProxyChannel is a remote connect started by
                // connectRemote; it goes straight to finishConnect, which attaches a leg.
                if( key.attachment() instanceof  ProxyChannel && key.isConnectable()){
                    finishConnect(key);
                    continue;
                }

                SelectionKeyDelegate delegate = (SelectionKeyDelegate)key.attachment();

                if( delegate == null ) {
                    if(TPLog.LOG10.isEnabled())
                        TPLog.LOG10.error("TPLocalProxy", "null selection key delegate, should never happen");
                }

                if(TPLog.LOG13.isEnabled())
                    TPLog.LOG13.d("TPLocalProxy", "wakeup key bits: " + describeOps(key.readyOps()) + " delegate: " + delegate );
                if( key.isAcceptable() ){
                    if( delegate != null )
                        delegate.onAccept(key);
                    else
                        onAccept(key);
                    this.localConnects++;
                }
                if( key.isConnectable() ){
                    if( delegate != null )
                        delegate.onConnect(key);
                    else
                        onConnect(key);
                    this.remoteConnects++;
                }
                // isValid is checked again because an earlier callback in this pass may have
                // cancelled the key, for example by closing the leg; write is handled before read.
                if( key.isValid() && key.isWritable() ){
                    delegate.onWrite(key);
                    this.writeReceived++;
                }
                if( key.isValid() && key.isReadable() ) {
                    delegate.onRead(key);
                    this.readReceived++;
                }
            }
    }
}
