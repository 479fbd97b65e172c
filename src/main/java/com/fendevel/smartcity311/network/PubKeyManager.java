/*
 * Wraps the platform's default X509 trust manager, looked up on first use, and passes all three
 * trust methods to it after its own checks on the server chain.
 */
package com.fendevel.smartcity311.network;

import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * The only trust manager of ECSSLSocketFactory. It checks the server's certificate chain against
 * the platform's trusted certificates, and refuses an empty chain or one whose leaf has no public
 * key.
 */
public class PubKeyManager implements X509TrustManager {

    /**
     * Cached after the first successful lookup; while it stays null, the lookup reruns on the next
     * call.
     */
    private X509TrustManager platformTrustManager;

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        if (chain == null || chain.length == 0) {
            // An empty chain throws IllegalArgumentException, not CertificateException, so a
            // caller catching only the checked type does not catch it.
            throw new IllegalArgumentException("checkServerTrusted: X509Certificate array is null or empty");
        }
        // chain[0] is the leaf, the server's own certificate.
        if (chain[0].getPublicKey() == null) {
            throw new CertificateException("checkServerTrusted: server certificate has no public key");
        }
        // Chain path, validity and trust anchors are checked by the platform manager, which throws
        // CertificateException on a chain it rejects.
        getPlatformTrustManager().checkServerTrusted(chain, authType);
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        getPlatformTrustManager().checkClientTrusted(chain, authType);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return getPlatformTrustManager().getAcceptedIssuers();
    }

    private X509TrustManager getPlatformTrustManager() {
        if (platformTrustManager == null) {
            try {
                TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                // A null KeyStore makes the factory use the platform's default trusted
                // certificates.
                factory.init((KeyStore) null);
                for (TrustManager manager : factory.getTrustManagers()) {
                    if (manager instanceof X509TrustManager) {
                        platformTrustManager = (X509TrustManager) manager;
                        break;
                    }
                }
            } catch (Exception e) {
                // A failure to get or init the factory becomes an unchecked IllegalStateException,
                // thrown out of whichever trust method caused the lookup.
                throw new IllegalStateException(e);
            }
        }
        return platformTrustManager;
    }
}
