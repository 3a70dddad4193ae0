/*
 * Wraps the platform's default X509 trust manager and adds public-key pinning for server chains;
 * client checks and accepted issuers pass straight through. checkServerTrusted first lets the
 * platform validate the chain. It then hashes each certificate's public key and accepts as soon as
 * one matches a pin in either form.
 */
package com.dratevia.SDK;

import android.util.Base64;

import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.List;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Trusts a server chain only when the platform trusts it and one of its certificates has a
 * pinned public key. A pin is the Base64 SHA-256 hash of the certificate's SubjectPublicKeyInfo,
 * optionally prefixed with "sha256/".
 */
class PinnedTrustManager implements X509TrustManager {
    private final List<String> pins;
    private final X509TrustManager defaultTrustManager;

    PinnedTrustManager(List<String> pins) throws Exception {
        this.pins = pins;
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // A null KeyStore makes the factory use the system's default trust anchors.
        factory.init((KeyStore) null);
        X509TrustManager found = null;
        for (TrustManager tm : factory.getTrustManagers()) {
            if (tm instanceof X509TrustManager) {
                found = (X509TrustManager) tm;
                break;
            }
        }
        // Fails at construction rather than on the first connection.
        if (found == null) throw new IllegalStateException("no default X509TrustManager");
        this.defaultTrustManager = found;
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        defaultTrustManager.checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        // Platform validation runs first; a chain it rejects throws here and the pins are never
        // checked.
        defaultTrustManager.checkServerTrusted(chain, authType);
        // Any certificate may match, leaf or CA, so pinning an intermediate key accepts every leaf
        // it signed.
        for (X509Certificate cert : chain) {
            String hash = publicKeyHash(cert);
            for (String pin : pins) {
                // Null pins are skipped, and an empty pin list rejects every chain.
                if (pin != null && (pin.equals(hash) || pin.equals("sha256/" + hash))) {
                    return;
                }
            }
        }
        throw new CertificateException("no pinned public key in the certificate chain");
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return defaultTrustManager.getAcceptedIssuers();
    }

    private static String publicKeyHash(X509Certificate cert) throws CertificateException {
        try {
            // A public key's getEncoded returns its DER-encoded SubjectPublicKeyInfo, which is the
            // data hashed here.
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(cert.getPublicKey().getEncoded());
            return Base64.encodeToString(digest, Base64.NO_WRAP);
        } catch (Exception e) {
            throw new CertificateException(e);
        }
    }
}
