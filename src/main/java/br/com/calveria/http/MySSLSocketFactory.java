/*
 * Extends the Apache HttpClient SSLSocketFactory so that its sockets come from a TLS SSLContext
 * with a custom X509TrustManager. The constructor looks up the platform's default
 * X509TrustManager. The custom manager first rejects a leaf certificate outside its validity
 * period, then hands chain checking to that default manager. The layered createSocket also runs
 * the inherited hostname verifier on each new socket.
 */
package br.com.calveria.http;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class MySSLSocketFactory extends SSLSocketFactory {
    /**
     * Initialised in the constructor; both createSocket methods take their sockets from its
     * factory.
     */
    SSLContext sslContext = SSLContext.getInstance("TLS");

    public MySSLSocketFactory(KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException {
        // The truststore goes only to the superclass. Server checks on sockets made here use the
        // system default manager found below.
        super(truststore);

        // Trust manager padrão do sistema, usado para validar a cadeia do servidor
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // A null KeyStore makes the factory load the platform's default certificate authorities.
        tmf.init((KeyStore) null);
        X509TrustManager defaultTrustManager = null;
        for (TrustManager manager : tmf.getTrustManagers()) {
            if (manager instanceof X509TrustManager) {
                defaultTrustManager = (X509TrustManager) manager;
                break;
            }
        }
        final X509TrustManager systemTrustManager = defaultTrustManager;

        TrustManager tm = new X509TrustManager() {

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                try {
                    // Only the first certificate's validity dates are checked here; the system
                    // manager then checks the whole chain.
                    chain[0].checkValidity();
                } catch (Exception e) {
                    throw new CertificateException("Certificate not valid or trusted.");
                }
                // Valida a cadeia com os certificados confiáveis do sistema
                if (systemTrustManager == null) {
                    // If no default X509TrustManager was found, every server is rejected.
                    throw new CertificateException("Certificate not valid or trusted.");
                }
                systemTrustManager.checkServerTrusted(chain, authType);
            }

            // Performs no check on client certificates.
            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                // null is returned in place of a list of accepted issuers.
                return null;
            }

        };

        // No key managers are given, so no client certificate is offered; the null random source
        // means the default one is used.
        sslContext.init(null, new TrustManager[] { tm }, null);
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException, UnknownHostException {
        SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
        // verify throws when the host does not match the server certificate, so a mismatching
        // socket is never returned.
        getHostnameVerifier().verify(host, sslSocket);
        return sslSocket;
    }

    @Override
    public Socket createSocket() throws IOException {
        // Returns an unconnected socket; no hostname check happens at this point.
        return sslContext.getSocketFactory().createSocket();
    }
}
