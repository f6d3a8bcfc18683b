/*
 * Builds a TLS SSLContext that trusts only the certificate held in a given raw resource. The
 * certificate is parsed as X.509, placed in an empty in-memory KeyStore, and that store seeds a
 * TrustManagerFactory. Its single X509TrustManager is returned together with the context, so a
 * caller gets both.
 */
package net.cysadex.android

import android.content.Context

import java.io.ByteArrayInputStream
import java.io.InputStreamReader
import java.security.KeyStore
import java.security.cert.CertificateFactory

import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

class SslUtils {
    fun getSslContext(context: Context, certificateResId: Int): Pair<SSLContext, X509TrustManager> {
        val certificateFactory = CertificateFactory.getInstance("X.509")

        // Load the certificate from a raw resource
        val rawCert = context.resources.openRawResource(certificateResId)
        // The resource passes through a text reader and back to bytes, so it is expected to hold a
        // text (PEM) certificate.
        val certBytes = InputStreamReader(rawCert).readText().toByteArray()

        // Generate the certificate
        val certificate = certificateFactory.generateCertificate(ByteArrayInputStream(certBytes))

        // Create a new KeyStore
        val keyStore = KeyStore.getInstance(KeyStore.getDefaultType())
        // Loading with null creates an empty store, and setCertificateEntry fails on a KeyStore
        // that was never loaded.
        keyStore.load(null, null)

        // Add the certificate to the KeyStore
        keyStore.setCertificateEntry("alias", certificate)

        // Create a TrustManagerFactory
        val trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
        trustManagerFactory.init(keyStore)
        val trustManagers = trustManagerFactory.trustManagers

        // Exactly one X509TrustManager is required, because the pair returns that single manager.
        if (trustManagers.size != 1 || trustManagers[0] !is X509TrustManager) {
            throw IllegalStateException("Unexpected default trust managers: ${trustManagers.contentToString()}")
        }

        val trustManager = trustManagers[0] as X509TrustManager

        // Create an SSLContext
        val sslContext = SSLContext.getInstance("TLS")
        // No key managers are given, so the client presents no certificate of its own.
        sslContext.init(null, trustManagers, null)

        // Return the SSLContext and X509TrustManager
        return Pair(sslContext, trustManager)
    }
}
