/*
 * Parses the first bytes a client sends to the local proxy, either a CONNECT request or a plain
 * request with an absolute URL, and reports the target host and port to the delegate. For CONNECT
 * it queues connectEstablishedResponse back to the client. For a plain request it rewrites the
 * request line to a path-only form and forwards the rebuilt request through delegate.onData. Once
 * a parse succeeds, every later buffer goes straight to the delegate.
 */
package com.velsarex.VelsaRexSDK.localProxy;

import com.velsarex.VelsaRexSDK.TPLog;

import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.charset.Charset;

class AuthHandlingLeg extends ProxyChannelLeg {
    private static String tag="AuthHandlingLeg";
    final static byte[] connectEstablishedResponse = new byte[]{ 72, 84, 84, 80, 47, 49, 46, 49, 32, 50, 48, 48, 32, 79, 75, 13, 10, 67, 111, 110, 110, 101, 99, 116, 105, 111, 110, 58, 32, 75, 101, 101, 112, 45, 65, 108, 105, 118, 101, 13, 10, 80, 114, 111, 120, 121, 45, 67, 111, 110, 110, 101, 99, 116, 105, 111, 110, 58, 32, 75, 101, 101, 112, 45, 65, 108, 105, 118, 101, 13, 10, 13, 10 };
    final static byte[] badGatewayResponse = new byte[]{72, 84, 84, 80, 47, 49, 46, 49, 32, 53, 48, 50, 32, 66, 97, 100, 32, 71, 97, 116, 101, 119, 97, 121, 13, 10, 67, 111, 110, 116, 101, 110, 116, 45, 76, 101, 110, 103, 116, 104, 58, 32, 48, 13, 10, 13, 10};
    /**
     * Stays false after a failed parse, so the next delivered buffer is parsed as a new request.
     */
    protected boolean handshakeDone = false;
    boolean connectRequest;

    AuthHandlingLeg(SelectionKey key, Delegate delegate,ProxyWriteBuffer buffer) {
        super(key,delegate,buffer);

    }

    @Override
    void deliver(ByteBuffer data) {
        if(handshakeDone){
            delegate.onData(this,data);
            return;
        }
        boolean parsed=parseRequest(data);
        if (parsed) {
            handshakeDone=true;
        } else {
            if (TPLog.LOG10.isEnabled(tag)) TPLog.LOG10.d(tag, "Failed to connect to the remote host");
            // A request that can't be parsed names no target, so the channel closes as for a bad one.
            delegate.report(null,-1);
        }
    }

    private boolean parseRequest(ByteBuffer data) {
        ByteBuffer serverBuff=null;
        boolean connect=true;
        try {
            // ISO-8859-1 maps each byte to one char, so char offsets in request equal byte offsets
            // when the buffer is rebuilt below.
            final String request = Charset.forName("ISO-8859-1").decode(data).toString();
            String targetServer = null;
            int targetPort = -1;
            if (TPLog.LOG13.isEnabled(tag)) TPLog.LOG13.d(tag, "Received request of " + request.length() + " chars");
            ByteBuffer buff=null;
            if (request.length() > 8 && request.startsWith("CONNECT ")) {

                connectRequest=true;
                String[] parts = request.split(" ");
                if (TPLog.LOG13.isEnabled(tag)) TPLog.LOG13.d(tag,"parsing request with " + parts.length + " tokens");

                if(parts.length>=2){
                    // Expects "host:port": "example.com:443" gives host example.com and port 443.
                    // Any other number of colon parts leaves the target as null and -1, yet the
                    // connectEstablishedResponse is still queued.
                    String[] hostNPort = parts[1].split(":");
                    if (hostNPort.length == 2) {
                        targetServer = hostNPort[0];
                        targetPort = Integer.parseInt(hostNPort[1]);
                        if (TPLog.LOG13.isEnabled(tag)) TPLog.LOG13.d(tag,"Received connect for server:" + hostNPort[0] +  " port: " + hostNPort[1]);
                    }

                }
                buff = ByteBuffer.allocate(connectEstablishedResponse.length);
                buff.put(connectEstablishedResponse);
                buff.flip();


                // send ConnectEstablished response


            }else{
                // handle as a regular request
                int lineEnd=request.indexOf("\r\n");
                if(lineEnd<2)throw new IllegalStateException("Invalid Request line");
                String reqLine=request.substring(0,lineEnd);
                String[] parts=reqLine.split(" "); //split method, url  and http version
                connectRequest=false;
                if(TPLog.LOG13.isEnabled(tag)) TPLog.LOG13.d(tag,"parsing request with " + parts.length + " tokens");

                if(parts.length>=2){
                    String sMethod=parts[0];
                    String url=parts[1];
                    String[] urlParts=url.split("/");
                    String[] hostNPort=urlParts[2].split(":");
                    targetServer = hostNPort[0];
                    if (hostNPort.length == 2) {
                        targetPort = Integer.parseInt(hostNPort[1]);
                    }else{
                        // Default to 80 if not specified
                        targetPort=80;
                    }
                    // check if the method has the longer path identifier and replace with a /
                    reqLine=reqLine.replaceFirst(urlParts[2], "").replaceFirst("http://","");

                    if(reqLine.startsWith(sMethod+ "  HTTP/1.")){
                        reqLine=sMethod + " / HTTP/1.1";
                    }
                    if(TPLog.LOG13.isEnabled(tag)) TPLog.LOG13.d(tag,"Received " + sMethod+ " for server: " + targetServer + ":" + targetPort);
                    // modify the first line
                    int newLength=request.length()-lineEnd+reqLine.length();
                    serverBuff=ByteBuffer.allocate(newLength);
                    serverBuff.put(reqLine.getBytes(Charset.forName("ISO-8859-1")));
                    serverBuff.put(request.getBytes(Charset.forName("ISO-8859-1")),lineEnd,newLength-reqLine.length());

                    serverBuff.flip();
                }
            }
            // The target is reported before the reply is queued or the rewritten request is
            // forwarded, so the delegate has the destination first.
            delegate.report(targetServer,targetPort);
            if(buff!=null){
                enqueue(buff);
            }
            // deliver any remaining data
            if(serverBuff!=null){
                delegate.onData(this,serverBuff);

            }

        }catch(Exception e){
            // Any exception while parsing, reporting or forwarding, including a bad port number,
            // makes the method return false.
            while(true) {
                if (TPLog.LOG10.isEnabled(tag)) e.printStackTrace();
                try {
                    connect=false;
                    break;
                } catch (Exception ie) {
                    e = ie;
                }
            }
        }
        return connect;
    }

    @Override
    void enqueue(ByteBuffer buff) {
        // A null buffer on a plain request, arriving before anything was buffered or written,
        // first gets badGatewayResponse. The call back in from sendBadGateway passes a non-null
        // buffer, so it does not repeat.
        if(buff==null && writeBuffer.isEmpty() && bytesWritten==0 && !connectRequest){
            sendBadGateway();
        }
        super.enqueue(buff);
    }



    void sendBadGateway(){
        ByteBuffer buff = ByteBuffer.allocate(badGatewayResponse.length);
        buff.put(badGatewayResponse);
        buff.flip();
        enqueue(buff);
    }
}
