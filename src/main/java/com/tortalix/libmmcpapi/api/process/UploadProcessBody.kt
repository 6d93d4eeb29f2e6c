/*
 * Wraps a multipart request body so that writing it reports upload progress to an optional
 * listener. writeTo pushes the body through UploadSink, which counts bytes and emits a percentage
 * each time it has advanced by at least a size-dependent step.
 */
package com.tortalix.libmmcpapi.api.process

import kotlin.math.max
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okio.Buffer
import okio.BufferedSink
import okio.ForwardingSink
import okio.Sink
import okio.buffer

class UploadProcessBody(
    private val requestBody: MultipartBody,
    private val processListener: ((Long, String) -> Unit)? = null
) : RequestBody() {

    override fun contentLength(): Long {
        return requestBody.contentLength()
    }

    override fun contentType(): MediaType? {
        return requestBody.contentType()
    }

    override fun writeTo(sink: BufferedSink) {
        // A fresh UploadSink per writeTo call, so its counters start at zero whenever the body is
        // written again.
        val bufferedSink = UploadSink(sink, processListener).buffer()
        requestBody.writeTo(bufferedSink)
        // Without this flush, bytes still held in the buffer would never reach the real sink.
        bufferedSink.flush()
    }

    inner class UploadSink(
        delegate: Sink,
        private val processListener: ((Long, String) -> Unit)? = null
    ) :
        ForwardingSink(delegate) {
        var byteWrite = 0L
        var lastProcess = 0L
        override fun write(source: Buffer, byteCount: Long) {
            super.write(source, byteCount)
            val listener = processListener ?: return
            val total = contentLength()
            // minimum progress step in percent: larger steps for bodies smaller than 6 MB
            val rate = max(6 * 1024 * 1024 / total, 1L)
            byteWrite += byteCount
            // Example: 3000 of 10000 bytes gives 30; with lastProcess at 28 and a rate of 1, the
            // listener receives 30.
            val curProcess = byteWrite * 100 / total
            if (curProcess - lastProcess >= rate) {
                listener.invoke(curProcess, "")
                lastProcess = curProcess
            }
        }
    }
}
