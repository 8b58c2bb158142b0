/*
 * Supplies TLS sockets to the Apache HttpClient https scheme from its own TLS context instead of
 * the parent factory, and builds a thread-safe client that registers it on port 443 next to plain
 * http on port 80. Both createSocket overrides take sockets from sslContext, so the constructor
 * must finish initialising it first. The layered createSocket also runs the parent's hostname
 * verifier, so a name mismatch throws before the socket is returned.
 */
package com.mt.share.net2;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

/*
 * SSL socket factory backed by a TLS context that uses the platform's default trust managers.
 */
public final class DefaultTrustSocketFactory extends SSLSocketFactory{
    /**
     * Field initialisers run after the parent constructor, so a missing TLS provider surfaces as
     * NoSuchAlgorithmException from the constructor; the context is usable only after init below.
     */
    SSLContext sslContext = SSLContext.getInstance("TLS");

    public DefaultTrustSocketFactory(KeyStore truststore)
            throws KeyManagementException, KeyStoreException,
            NoSuchAlgorithmException, UnrecoverableKeyException {
        super(truststore);
        TrustManagerFactory tmf = TrustManagerFactory
                .getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // A null key store makes the factory use the platform's default trust material; the
        // truststore argument reaches only the parent constructor.
        tmf.init((KeyStore) null);
        // Only the first trust manager is kept, and the null key managers and random source are
        // left to the installed providers' defaults.
        sslContext.init(null, new TrustManager[] {tmf.getTrustManagers()[0]}, null);
    }
    
	/**
	 * Returns an HttpClient whose https scheme uses this factory,
	 * or a plain DefaultHttpClient if that cannot be set up.
	 */
	public static HttpClient createHttpClient(){
		HttpClient httpClient;
		try {
			KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
			// Loading with a null stream creates an empty key store, which must be initialised
			// before the parent constructor accepts it.
			trustStore.load(null, null);
			DefaultTrustSocketFactory sf = new DefaultTrustSocketFactory(trustStore);
			HttpParams params = new BasicHttpParams();
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
	 

			SchemeRegistry registry = new SchemeRegistry();
			registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			registry.register(new Scheme("https", sf, 443));
			// The thread-safe manager lets threads share one client, and it opens connections
			// through the registry's scheme factories.
			ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);
			httpClient = new DefaultHttpClient(ccm, params);
			
		} catch (Exception e) {
			// Any failure while building the key store, factory or manager falls back to a default
			// client, whose https scheme uses the library's own factory instead of this one.
			httpClient = new DefaultHttpClient();
		}
		return httpClient;
	}

    @Override
    public Socket createSocket() throws IOException {
        return sslContext.getSocketFactory().createSocket();
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose)
            throws IOException {
        SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
        // The check runs after the TLS socket is layered over the existing connection, and a
        // failed check throws instead of returning the socket.
        getHostnameVerifier().verify(host, sslSocket);
        return sslSocket;
    }
}
