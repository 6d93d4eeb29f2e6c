/*
 * Runs a suspend call that must return a retrofit Response with a ResponseBody, then resumes the
 * given continuation with an XResult. A call that throws becomes HttpError, and a null, String or
 * other non-Response result becomes ERROR. A body that is present is either buffered into a
 * ByteArray of at most 30 MiB or streamed into the given file. Success then depends on the raw
 * response's isSuccessful. Every path resumes the continuation once and returns at once, because
 * resuming it a second time would throw.
 */
package com.tortalix.libmmcpapi.api.viewmodel

import com.tortalix.libbase.base.state.ErrorType
import com.tortalix.libbase.base.state.XResult
import java.io.ByteArrayOutputStream
import java.io.File
import kotlin.coroutines.resume
import kotlin.jvm.internal.g_2
import kotlinx.coroutines.CancellableContinuation
import okhttp3.ResponseBody
import retrofit2.Response

suspend inline fun <T>IViewModel.requestApiSyncInlinedDefault1(
    crossinline block: suspend () -> T?,
    isInterceptor: Boolean,
    file: File?,
    result: CancellableContinuation<XResult>
){
    val result1:T?
    try {
        // Only exceptions from this call are reported as HttpError; errors while streaming the
        // body later go to the BackFormatError handler.
        result1=block()
    }catch (e:Exception){
        if (isDebug()){
            e.printStackTrace()
        }
        result.resume(
            ErrorType.HttpError()
                .buildResult(exception =e ))
        return
    }
    // A null result resumes result with ERROR.
    if (result1==null){
        result.resume(ErrorType.ERROR()
            .buildResult(exception = java.lang.IllegalStateException("响应体为空")))
        return
    }
    if (result1 is String){
        result.resume(ErrorType.ERROR()
            .buildResult(exception = java.lang.IllegalArgumentException("定义返回数据类型不支持")))
        return
    }
    if (result1 !is Response<*>){
        result.resume(ErrorType.ERROR()
            .buildResult(exception = java.lang.IllegalArgumentException("定义返回数据类型不支持")))
        return
    }

    // raw() supplies the HTTP code, message and isSuccessful used below, even when the body is
    // absent.
    var response=result1.raw()
    var body=result1.body()

    // body() is untyped here, so only a ResponseBody or null passes; null is then reported as
    // BackServiceError with the status code.
    if (body !is ResponseBody?){
        result.resume(
            ErrorType.ERROR()
                .buildResult(
                    exception = java.lang.IllegalArgumentException("定义返回数据类型不支持")))
        return
    }
    try {
        if (body == null) {
            result.resume(
                ErrorType.BackServiceError(
                    code = response.code,
                    context = "响应体为空").buildResult<ByteArray>())
            return
        }
        val resource = body.byteStream()
        val buff = ByteArray(8192)
        var length: Int
        var count = 0L
        var resultError="服务数据返回异常"
        if (file == null) {
            // 30*1024*1024 is 31457280 bytes, the same limit the loop checks. contentLength() is
            // -1 when unknown, which passes this check and leaves the running count to enforce the
            // limit.
            if (body.contentLength()>30*1024*1024){
                result.resume(
                    ErrorType.ERROR().buildResult(
                        exception = java.lang.IllegalStateException("字节流过大")))
                return
            }
            val byteArrayOutputStream = ByteArrayOutputStream()
            while (resource.read(buff).also { length = it } != -1) {
                count += length.toLong()
                if (count > 31457280) {
                    result.resume(
                        ErrorType.ERROR().buildResult(
                            exception = java.lang.IllegalStateException("字节流过大")))
                    return
                }
                byteArrayOutputStream.write(buff, 0, length)
            }
            // The whole body is read before the status is checked, so an error response is still
            // size-limited and its bytes are dropped.
            if (response.isSuccessful) {
                result.resume(
                    ErrorType.SUCCESS.buildResult<ByteArray>(
                        data = byteArrayOutputStream.toByteArray()))
                return
            }else{
                //加载状态异常
                 resultError=if (response.message.isNotEmpty()){
                    response.message
                }else{
                    "服务数据返回异常"
                }
            }
            result.resume(
                ErrorType.BackServiceError(
                    code = response.code,
                    context = resultError).buildResult<ByteArray>())
            return
        }else{
            //当前是本地文件
            file?.parentFile?.mkdirs()
            file?.let {
                it.outputStream().use { output ->
                    while (resource.read(buff).also { length = it } != -1) {
                        output.write(buff, 0, length)
                    }
                }
                if (response.isSuccessful) {
                    result.resume(ErrorType.SUCCESS.buildResult(
                        data = file))
                    return
                }else{
                    //加载状态异常
                    file.delete()
                    resultError=if (response.message.isNotEmpty()){
                        response.message
                    }else{
                        "服务数据返回异常"
                    }
                }
            }

        }
        result.resume(ErrorType.BackServiceError( code = response.code, context = resultError).buildResult<ByteArray>())
        return
        
    }catch (e:Exception){
        // Reaches here for IO errors while reading the body or writing the file, which are
        // reported as BackFormatError and not HttpError.
        if (isDebug()){
            e.printStackTrace()
        }
        result.resume(
            ErrorType.BackFormatError.buildResult(
                exception = e))
        return
    }

}
