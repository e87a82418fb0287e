/*
 * Delegates client and server certificate checks to the first X509TrustManager the platform's
 * default TrustManagerFactory supplies. It is resolved once per instance in the constructor.
 */
package app.network;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import kotlin.jvm.internal.Intrinsics;

// Validates certificate chains against the platform's default trust store
public final class LoginTrustAllManager implements X509TrustManager {
    /**
     * Set once in the constructor; every check on this instance uses it.
     */
    private final X509TrustManager platformTrustManager;

    LoginTrustAllManager() {
        this.platformTrustManager = defaultTrustManager();
    }

    /**
     * Fails with IllegalStateException rather than returning null, so a constructed instance
     * always has a delegate.
     */
    private static X509TrustManager defaultTrustManager() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the platform's built-in trust anchors.
            factory.init((KeyStore) null);
            // Returns the first X509 manager found; any others the factory returns are ignored.
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    return (X509TrustManager) manager;
                }
            }
        } catch (GeneralSecurityException e) {
            // Algorithm or key store errors are wrapped unchecked, so the constructor declares no
            // checked exceptions.
            throw new IllegalStateException(e);
        }
        throw new IllegalStateException("No X509TrustManager available");
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        // Null arguments are rejected here, before the delegate sees them.
        Intrinsics.checkNotNullParameter(chain, "x509Certificates");
        Intrinsics.checkNotNullParameter(authType, "s");
        // A CertificateException thrown by the delegate propagates unchanged and rejects the
        // chain.
        platformTrustManager.checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        Intrinsics.checkNotNullParameter(chain, "x509Certificates");
        Intrinsics.checkNotNullParameter(authType, "s");
        // Server chains pass or fail exactly as the platform's default manager decides.
        platformTrustManager.checkServerTrusted(chain, authType);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        // Returns the delegate's issuer list as it is.
        return platformTrustManager.getAcceptedIssuers();
    }
}
