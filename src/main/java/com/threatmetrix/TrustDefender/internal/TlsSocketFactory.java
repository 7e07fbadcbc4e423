/*
 * Every socket-creating method gets its socket from the platform's default factory and passes it
 * through enableTls before returning it. Cipher suites are the delegate's, unchanged.
 */
package com.threatmetrix.TrustDefender.internal;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

// The transports' custom TLS factory: the platform's default factory
// with every TLS version the platform supports turned on (older Android versions leave the newer
// ones off).
final class TlsSocketFactory extends SSLSocketFactory {
    /**
     * Taken once per instance, so a later change of the platform default doesn't reach this
     * factory.
     */
    private final SSLSocketFactory delegate = HttpsURLConnection.getDefaultSSLSocketFactory();

    @Override
    public String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        // Layered sockets, built over an existing connection, get the same protocol list.
        return enableTls(delegate.createSocket(s, host, port, autoClose));
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return enableTls(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return enableTls(delegate.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return enableTls(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return enableTls(delegate.createSocket(address, port, localAddress, localPort));
    }

    /**
     * Sockets that are not SSLSockets come back unchanged. The enabled list becomes every
     * supported protocol whose name starts with "TLS": supported SSLv3, TLSv1, TLSv1.1 and TLSv1.2
     * give TLSv1, TLSv1.1 and TLSv1.2, with SSLv3 turned off.
     */
    private static Socket enableTls(Socket socket) {
        if (socket instanceof SSLSocket) {
            SSLSocket ssl = (SSLSocket) socket;
            List<String> tls = new ArrayList<>();
            for (String protocol : ssl.getSupportedProtocols()) {
                if (protocol.startsWith("TLS")) {
                    tls.add(protocol);
                }
            }
            ssl.setEnabledProtocols(tls.toArray(new String[0]));
        }
        return socket;
    }
}
