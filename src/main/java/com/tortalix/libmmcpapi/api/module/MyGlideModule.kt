package com.tortalix.libmmcpapi.api.module

import android.content.Context
import com.bumptech.glide.c
import com.bumptech.glide.o_2
import com.tortalix.libmmcpapi.api.util.SSLSocketHelper
import e4.b
import java.io.InputStream
import l4.j_2
import okhttp3.OkHttpClient
import v4.a_2

class MyGlideModule : a_2() {
    override fun registerComponents(context: Context, glide: c, registry: o_2) {
        registry.c(
            j_2::class.java, InputStream::class.java, b(
                OkHttpClient().newBuilder()
                    .hostnameVerifier(SSLSocketHelper.hostnameVerifier)
                    .sslSocketFactory(SSLSocketHelper.getSSLSocketFactory(),SSLSocketHelper.trustManager[0])
                    .build()
            )
        )
    }
}
