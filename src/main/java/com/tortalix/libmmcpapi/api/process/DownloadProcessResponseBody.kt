/*
 * Wraps an OkHttp response body so that reading it reports download progress, as a percentage, to
 * an optional listener. Every read passes through DownSource, while length and type come straight
 * from the wrapped body.
 */
package com.tortalix.libmmcpapi.api.process

import okhttp3.MediaType
import okhttp3.ResponseBody
import okio.Buffer
import okio.BufferedSource
import okio.ForwardingSource
import okio.Source
import okio.buffer

internal class DownloadProcessResponseBody(
    private val responseBody: ResponseBody,
    private val processListener: ((Long, String) -> Unit)? = null
) : ResponseBody() {
    /**
     * Cached so that repeated source() calls return one stream with one byte counter; a new
     * wrapper on each call would restart the count.
     */
    private var bufferedSource: BufferedSource? = null

    override fun contentLength(): Long {
        return responseBody.contentLength()
    }

    override fun contentType(): MediaType? {
        return responseBody.contentType()
    }

    override fun source(): BufferedSource {
        return bufferedSource ?: DownSource(responseBody.source()).buffer().also {
            bufferedSource = it
        }
    }

    inner class DownSource(source: Source) : ForwardingSource(source) {
        var byteRead = 0L
        override fun read(sink: Buffer, byteCount: Long): Long {
            val read = super.read(sink, byteCount)
            val total = contentLength()
            // Reports only when the length is known and positive, which keeps the division valid,
            // and the read did not hit end of stream (-1).
            if (total > 0L && read != -1L && processListener != null) {
                byteRead += read
                // Example: with a total of 200, reads of 50 give 25, 50 and 75; at 200 the result
                // is 100 and byteRead resets to 0. The text argument is always empty.
                processListener.invoke((byteRead * 100 / total).let {
                    if (it >= 100) {
                        byteRead = 0
                        100
                    } else it
                }, "")
            }
            return read
        }
    }
}
