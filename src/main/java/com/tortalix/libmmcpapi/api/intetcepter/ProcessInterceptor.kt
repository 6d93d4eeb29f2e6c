/*
 * Wraps every response body in a DownloadProcessResponseBody, so a listener registered in
 * processListenerS under the URL-decoded request URL receives progress totals.
 */
package com.tortalix.libmmcpapi.api.intetcepter

import com.tortalix.libbase.base.util.urlDecode
import com.tortalix.libmmcpapi.api.process.DownloadProcessResponseBody
import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Response

class ProcessInterceptor : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {

        val proceed = chain.proceed(chain.request())
        // The lookup key is URL-decoded, but the URL passed to the listener is the raw request
        // URL.
        return proceed.newBuilder().body(DownloadProcessResponseBody(proceed.body!!) { total, _ ->
            processListenerS[proceed.request.url.toString().urlDecode()]?.invoke(
                total,
                chain.request().url.toString()
            )

        }).build()
    }
}
