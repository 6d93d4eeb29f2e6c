/*
 * Runs a suspending request, turns its outcome into an XResult for the UI callback, and then
 * schedules the release of the throttle lock. The block must return a retrofit2.Response whose
 * body or error body is a ResponseBody; a String, any other value or any other body type is
 * reported as ERROR. Without a target file the body is buffered in memory up to 30 MiB and a
 * success yields the bytes; with a file the body is streamed to disk and a success yields the
 * File. Each reported outcome goes through finish, so the callback runs before the unlock delay
 * starts.
 */
package com.tortalix.libmmcpapi.api.viewmodel

import androidx.lifecycle.viewModelScope
import com.tortalix.libbase.base.state.ErrorType
import com.tortalix.libbase.base.state.XResult
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import okhttp3.Response
import okhttp3.ResponseBody
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import kotlin.experimental.ExperimentalTypeInference

/**
 * callBack is noinline because the finish lambda, stored in a local value, captures it.
 */
@OptIn(ExperimentalTypeInference::class)
suspend inline fun IViewModel.throttleRequestInlined0(
    throttleLock: ThrottleLock,              // ✅ 节流锁对象
    @BuilderInference block: suspend () -> Any?,            // ✅ 真实的网络请求逻辑
    isInterceptor: Boolean = true,
    filePath: File? = null,                  // ✅ 是否下载模式
    noinline callBack: (XResult) -> Unit     // ✅ UI 回调
){

    // 回调结果后，按成功/失败的延迟时间释放节流锁
    val finish: (XResult) -> Unit = { result ->
        callBack(result)
        val delayMs = when (result) {
            is XResult.SUCCESS -> throttleLock.config.successDelay
            is XResult.FAIL -> throttleLock.config.failDelay
        }
        viewModelScope.launch {
            // With the default config, a SUCCESS clears the lock 5000 ms after the callback and a
            // FAIL after 1000 ms; if viewModelScope is cancelled during the delay, the lock is
            // never cleared.
            delay(delayMs)
            throttleLock.lock.set(false)
        }
    }

    // A thrown exception is reported as HttpError and ends the call; a null result is reported as
    // ERROR.
    val responseData: Any = try {
        block.invoke()
    } catch (e: Exception) {
        // Stack traces are printed only in debug builds.
        if(isDebug()){
            e.printStackTrace()
        }
        finish(ErrorType.HttpError().buildResult(error = e))
        return
    } ?: return finish(ErrorType.ERROR().buildResult())
    when(responseData){
        is String -> {
            // A String result is rejected rather than passed through as data.
            finish(ErrorType.ERROR().buildResult(error = IllegalArgumentException("定义返回数据类型不支持")))
        }
        is retrofit2.Response<*> -> {
            // The raw OkHttp response supplies the status flag, code and message used below.
            val response: Response = responseData.raw()
            // A non-2xx response reads errorBody, so the error payload goes through the same
            // reading and size checks before it is reported as BackServiceError; a null body falls
            // to the else branch.
            when(val body: Any? = if (response.isSuccessful) responseData.body() else responseData.errorBody()){
                is ResponseBody -> {
                    try {
                        if (body == null) {
                            finish(ErrorType.BackServiceError(response.code, "响应体为空").buildResult())
                            return
                        }
                        val stream: InputStream = body.byteStream()
                        // One 8 KiB buffer serves both the memory and the file path.
                        val buffer = ByteArray(8 * 1024)
                        // Fallback text for when the HTTP status message is empty.
                        val mMessage = "服务数据返回异常"
                        if(filePath == null){
                            // contentLength is -1 when the length is unknown, so this pre-check
                            // passes and the running count below enforces the cap.
                            if (body.contentLength() > 30 * 1024 * 1024) {
                                finish(ErrorType.ERROR().buildResult(error = IllegalStateException("字节流过大")))
                            } else {
                                val out = ByteArrayOutputStream()
                                var bytesRead: Int
                                var totalBytesRead: Long = 0
                                while (stream.read(buffer).also { bytesRead = it } != -1) {
                                    totalBytesRead += bytesRead.toLong()
                                    // The cap is 31,457,280 bytes; the first read that pushes the
                                    // total past it ends the call with ERROR and drops what was
                                    // buffered.
                                    if (totalBytesRead > 30 * 1024 * 1024) {
                                        finish(ErrorType.ERROR().buildResult(error = IllegalStateException("字节流过大")))
                                        return
                                    }
                                    out.write(buffer, 0, bytesRead)

                                }
                                // On failure the body is still read in full, but only the code and
                                // message are reported.
                                if (response.isSuccessful) {
                                    finish(ErrorType.SUCCESS.buildResult(out.toByteArray()))
                                } else {
                                    val errorCode = response.code
                                    val errorMessage = response.message.ifEmpty { mMessage }
                                    val errorType: ErrorType = ErrorType.BackServiceError(errorCode, errorMessage)
                                    finish(errorType.buildResult())
                                }
                            }
                        }else{
                            // The mkdirs result is ignored; if the directory is still missing,
                            // FileOutputStream throws and the catch below reports BackFormatError.
                            filePath.parentFile?.mkdirs()
                            val out = FileOutputStream(filePath)
                            // use closes the file even when a read or write throws.
                            out.use {
                                var bytesRead: Int
                                while (stream.read(buffer).also { bytesRead = it } != -1) {
                                    out.write(buffer, 0, bytesRead)
                                }
                            }

                            if (response.isSuccessful) {
                                finish(ErrorType.SUCCESS.buildResult(filePath))
                            }else{
                                // On HTTP failure the error payload just written is deleted, so
                                // the target file does not keep it.
                                filePath.delete()
                                val errorCode = response.code
                                val errorMessage = response.message.ifEmpty { mMessage }
                                val errorType: ErrorType = ErrorType.BackServiceError(errorCode, errorMessage)
                                finish(errorType.buildResult())
                            }
                        }
                    } catch (e: Exception) {
                        if(isDebug()){
                            e.printStackTrace()
                        }
                        // Any read or write failure is reported as BackFormatError.
                        finish(ErrorType.BackFormatError.buildResult(error = e))
                    }

                }
                else -> {
                    finish(ErrorType.ERROR().buildResult(error = IllegalArgumentException("定义返回数据类型不支持")))
                }
            }
        }
        else -> {
            // Any value that is neither a String nor a retrofit2.Response ends here.
            finish(ErrorType.ERROR().buildResult(error = IllegalArgumentException("定义返回数据类型不支持")))
        }
    }
}
