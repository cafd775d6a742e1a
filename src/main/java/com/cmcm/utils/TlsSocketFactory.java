/*
 * Wraps the SSLCertificateSocketFactory from android.net, built with the given handshake timeout
 * and no session cache. Each createSocket overload creates the socket through the delegate and
 * then makes it enable only the supported protocols whose names start with "TLS", when there are
 * any. The cipher suite queries pass straight through. AsyncHttp creates one for each HTTPS
 * connection.
 */
package com.cmcm.utils;

import android.net.SSLCertificateSocketFactory;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public final class TlsSocketFactory extends SSLSocketFactory {

    private SSLSocketFactory delegate;

    private TlsSocketFactory() {
    }

    /**
     * The timeout, in milliseconds, becomes the delegate's handshake timeout; the null cache means
     * sessions are not reused across factories.
     */
    public static TlsSocketFactory create(int timeout) {
        TlsSocketFactory sslSocketFactory = new TlsSocketFactory();
        sslSocketFactory.delegate =
                SSLCertificateSocketFactory.getDefault(timeout, null);
        return sslSocketFactory;
    }

    @Override
    public Socket createSocket() throws IOException {
        // Unconnected sockets are adjusted too, so the protocol list is set before any handshake.
        Socket socket = delegate.createSocket();
        enableTlsProtocols(socket);
        return socket;
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        Socket socket = delegate.createSocket(host, port);
        enableTlsProtocols(socket);
        return socket;
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        Socket socket = delegate.createSocket(host, port, localHost, localPort);
        enableTlsProtocols(socket);
        return socket;
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        Socket socket = delegate.createSocket(host, port);
        enableTlsProtocols(socket);
        return socket;
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        Socket socket = delegate.createSocket(address, port, localAddress, localPort);
        enableTlsProtocols(socket);
        return socket;
    }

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
        // Layers TLS over the already connected socket s; with autoClose true, closing the result
        // also closes s.
        Socket socket = delegate.createSocket(s, host, port, autoClose);
        enableTlsProtocols(socket);
        return socket;
    }

    private static void enableTlsProtocols(Socket socket) {
        // Sockets that are not SSLSockets are returned unchanged.
        if (socket instanceof SSLSocket) {
            SSLSocket sslSocket = (SSLSocket) socket;
            List<String> protocols = new ArrayList<String>();
            for (String protocol : sslSocket.getSupportedProtocols()) {
                if (protocol != null && protocol.startsWith("TLS")) {
                    protocols.add(protocol);
                }
            }
            // If no supported protocol starts with "TLS", the socket keeps its current enabled
            // list.
            if (!protocols.isEmpty()) {
                // Replaces the enabled list, so TLS versions that are supported but not enabled by
                // default are switched on, and supported protocols without the prefix, such as
                // SSLv3, are switched off.
                sslSocket.setEnabledProtocols(protocols.toArray(new String[protocols.size()]));
            }
        }
    }
}
