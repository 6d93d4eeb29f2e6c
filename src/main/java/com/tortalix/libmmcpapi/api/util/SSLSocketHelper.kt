/*
 * Builds TLS settings from the platform defaults: the default trust managers and hostname
 * verifier, plus an SSL socket factory initialised with the first of those trust managers. Both
 * lazy values are created on first use and then shared.
 */
package com.tortalix.libmmcpapi.api.util

import java.security.KeyStore
import javax.net.ssl.HostnameVerifier
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

/**
 * OkHttp/Glide/WebSocket 共用的 TLS 配置: 系统信任的证书与默认主机名校验
 */
object SSLSocketHelper {
    private val trustManagers: Array<X509TrustManager> by lazy {
        val factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
        // A null KeyStore makes the factory use the system's installed CA certificates.
        factory.init(null as KeyStore?)
        factory.trustManagers.filterIsInstance<X509TrustManager>().toTypedArray()
    }

    fun getTrustManager(): Array<X509TrustManager> = trustManagers

    @get:JvmName("trustManager")
    val trustManager: Array<X509TrustManager> get() = trustManagers

    val hostnameVerifier: HostnameVerifier get() = HttpsURLConnection.getDefaultHostnameVerifier()

    private val sslSocketFactory: SSLSocketFactory by lazy {
        // first() throws if the default factory returned no X509 trust manager. Otherwise this one
        // manager backs every socket from the factory.
        SSLContext.getInstance("TLS").apply { init(null, arrayOf(trustManagers.first()), null) }.socketFactory
    }

    fun getSSLSocketFactory(): SSLSocketFactory = sslSocketFactory
}
