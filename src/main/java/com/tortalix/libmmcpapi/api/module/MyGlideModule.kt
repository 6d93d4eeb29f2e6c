/*
 * Sends every Glide fetch from a GlideUrl to an InputStream through OkHttp, using a client whose
 * hostname verifier, SSL socket factory and first trust manager come from SSLSocketHelper.
 */
package com.tortalix.libmmcpapi.api.module

import android.content.Context
import com.bumptech.glide.Glide
import com.bumptech.glide.Registry
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.module.AppGlideModule
import com.tortalix.libmmcpapi.api.util.SSLSocketHelper
import java.io.InputStream
import okhttp3.OkHttpClient

class MyGlideModule : AppGlideModule() {
    override fun registerComponents(context: Context, glide: Glide, registry: Registry) {
        // replace, unlike append, removes the loaders already registered for this model and data
        // pair, so this OkHttp factory is the only one left for them.
        registry.replace(
            GlideUrl::class.java, InputStream::class.java, OkHttpUrlLoader.Factory(
                OkHttpClient().newBuilder()
                    .hostnameVerifier(SSLSocketHelper.hostnameVerifier)
                    .sslSocketFactory(SSLSocketHelper.getSSLSocketFactory(),SSLSocketHelper.trustManager[0])
                    .build()
            )
        )
    }
}
