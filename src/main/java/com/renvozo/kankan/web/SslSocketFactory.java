/*
 * Supplies TLS sockets for commons-httpclient's HTTPS protocol, drawing them from one SSLContext
 * built lazily on the platform's default trust store. Each of the four createSocket variants gets
 * a socket from that context's factory and passes it through verified. verified checks the server
 * certificate against the requested host name. Only the variant that takes connection parameters
 * applies a connect timeout.
 */
package com.renvozo.kankan.web;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.SocketFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import org.apache.commons.httpclient.protocol.SecureProtocolSocketFactory;
import org.apache.commons.httpclient.params.HttpConnectionParams;

final class SslSocketFactory implements SecureProtocolSocketFactory {

    /**
     * The requester whose getClient registered this factory.
     */
    final HttpRequester owner;

    /**
     * Stays null until the first socket is needed; getSslContext fills it.
     */
    private SSLContext sslContext = null;

    SslSocketFactory(HttpRequester requester) {
        owner = requester;
        sslContext = null;
    }

    /**
     * Create an SSL Context that uses the platform's default trust manager.
     * 
     * @return new SSLContext, or null if creation fails
     */
    private static SSLContext createSslContext() {
        SSLContext ctx = null;
        try {
            ctx = SSLContext.getInstance("TLS");
            // Initialising with a null KeyStore makes the factory use the platform's default
            // trusted certificates. Only the first trust manager it returns is handed to the
            // context, and no client key managers are given.
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init((KeyStore)null);
            ctx.init(null, new TrustManager[]{trustManagerFactory.getTrustManagers()[0]}, new SecureRandom());
        } catch (NoSuchAlgorithmException nsae) {
            nsae.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        } catch (KeyStoreException e) {
            e.printStackTrace();
        }
        return ctx;
    }

    /**
     * Builds the context on first use and caches it. createSslContext returns null on failure, and
     * null is not kept as a result, so each later call tries again.
     */
    private SSLContext getSslContext() {
        if (sslContext == null) {
            sslContext = createSslContext();
        }
        return sslContext;
    }

    @Override
    public final Socket createSocket(String host, int port, InetAddress clientHost, int clientPort) throws IOException {
        return verified(host, getSslContext().getSocketFactory().createSocket(host, port, clientHost, clientPort));
    }

    @Override
    public final Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        return verified(host, getSslContext().getSocketFactory().createSocket(socket, host, port, true));
    }

    @Override
    public final Socket createSocket(String host, int port) throws IOException {
        return verified(host, getSslContext().getSocketFactory().createSocket(host, port));
    }

    @Override
    public final Socket createSocket(String host, int port, InetAddress clientHost, int clientPort, HttpConnectionParams params) throws IOException {
        if (params == null) {
            throw new IllegalArgumentException("Parameters may not be null");
        }
        int timeout = params.getConnectionTimeout();

        SocketFactory socketFactory = getSslContext().getSocketFactory();
        Socket socket;
        // A zero timeout means no limit, so the factory connects directly. Otherwise an
        // unconnected socket is bound to clientHost on a port chosen by the system (port 0), then
        // connected with the timeout in milliseconds.
        if (timeout == 0) {
            socket = socketFactory.createSocket(host, port, clientHost, 0);
        } else {
            socket = socketFactory.createSocket();
            SocketAddress localAddress = new InetSocketAddress(clientHost, 0);
            SocketAddress remoteAddress = new InetSocketAddress(host, port);
            socket.bind(localAddress);
            socket.connect(remoteAddress, timeout);
        }
        return verified(host, socket);
    }

    /**
     * Checks that the server's certificate is issued to the host, as HTTPS requires; a socket to a
     * server of another name is closed and refused.
     */
    private static Socket verified(String host, Socket socket) throws IOException {
        // The cast needs an SSLSocket, which is what the context's factory produces. The verifier
        // reads the socket's session, so the TLS handshake completes during this call if it has
        // not already.
        try {
            org.apache.http.conn.ssl.SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER.verify(host, (SSLSocket) socket);
        } catch (IOException e) {
            socket.close();
            throw e;
        }
        return socket;
    }

}
