/*
 * Runs network calls for ViewModels and turns what they return into XResult values delivered
 * through a callback. requestApi launches a call on Dispatchers.IO, and blockInvoke sorts the
 * returned value: a JSON string goes to parseResult, and a Retrofit Response is streamed into a
 * byte array or a file. Every outcome of blockInvoke, failures included, reaches callBack as an
 * XResult. throttleRequest wraps requestApi with a ThrottleLock whose flag is set before the
 * request and cleared by unlockThrottle only after a delay plus random jitter. Download progress
 * reaches onDownloadProcess through processListener, and onCleared removes the progress listener.
 */
package com.tortalix.libmmcpapi.api.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.tortalix.libbase.base.state.ErrorType
import com.tortalix.libbase.base.state.XResult
import com.tortalix.libbase.base.util.parseJson
import com.tortalix.libmmcpapi.api.HttpConfig
import com.tortalix.libmmcpapi.api.bean.XBaseResponse
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.google.gson.reflect.TypeToken
import com.tortalix.libmmcpapi.api.util.isBigData
import com.tortalix.libmmcpapi.api.util.isMemoryOutBigData
import com.tortalix.libmmcpapi.api.util.xbaseGson
import com.tortalix.libmmcpapi.api.intetcepter.removeProcessListener
import com.tortalix.libmmcpapi.api.util.libMMCPApiIsDebug
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import okhttp3.ResponseBody
import retrofit2.Response

/**
 * The helpers are public inline functions with reified T, so the callbacks and T are inlined at
 * each call site; for that reason the members they touch, such as isDebug, are public.
 */
abstract class IViewModel : ViewModel() {
    /**
     * 请求Api基础中转SDK
     * @param block 网络请求代码体
     * @param isInterceptor 是否需要进行拦截操作
     */
    suspend inline fun <reified T> blockInvoke(
        crossinline block: suspend () -> Any?,
        crossinline callBack: (XResult<T>) -> Unit,
        isInterceptor: Boolean,
        filePath: File? = null,
    ): Unit {
        // Any exception thrown by block, including a Retrofit HttpException, becomes HttpError
        // with the exception attached, and nothing else runs.
        var call = try {
            block()
        } catch (e: Exception) {
            if (isDebug) {
                e.printStackTrace()
            }
            // 这里可以根据异常类型区分：如 HttpException → 网络错误
            callBack(ErrorType.HttpError().buildResult(exception = e))
            return
        }

        // A null result ends the call and is reported to callBack as ERROR.
        if (call == null) {
            callBack(ErrorType.ERROR().buildResult())
            return
        } else if (call is String) {
            // 处理字符串返回
            callBack(parseResult(call, isInterceptor))
            return
        } else if (call is Response<*>) {
            // Only the raw OkHttp response is used here, for its status code, message and success
            // flag; the body is taken from call.body() (call.errorBody() on a failed status) and
            // type-checked on the next line.
            val rawResponse = (call as Response<ResponseBody>).raw()
            // For a failed status the error body is read instead. The same stream loop then stores
            // it or writes it, and the status alone decides between SUCCESS and BackServiceError.
            val body = if (rawResponse.isSuccessful) call.body() else call.errorBody()
            // A body of any other runtime type, or a null body, falls through to the
            // unsupported-type error below.
            if (body is ResponseBody) {
                try {
                    val responseBody = body ?: run {
                        callBack(
                            ErrorType.BackServiceError(
                                rawResponse.code, "响应体为空"
                            ).buildResult()
                        )
                        return
                    }
                    val inputStream = responseBody.byteStream()
                    // The body is read in 8192-byte chunks until read() returns -1 at end of
                    // stream.
                    val buffer = ByteArray(8192)
                    var length: Int
                    // An empty HTTP reason phrase is replaced by a fixed message for the
                    // BackServiceError.
                    val errorMsg = rawResponse.message.ifEmpty { "服务数据返回异常" }
                    if (filePath == null) {
                        // contentLength() is -1 when the length is unknown, so this early check
                        // only catches a declared size over 31,457,280 bytes (30 MiB). The running
                        // sum below enforces the same cap for bodies of unknown length.
                        if (body.contentLength() > 30 * 1024 * 1024) {
                            callBack(
                                ErrorType.ERROR().buildResult(
                                    exception = IllegalStateException("字节流过大")
                                )
                            )
                            return
                        }
                        val byteArrayOutputStream = ByteArrayOutputStream()
                        // sum is a Long so it cannot overflow. With full 8192-byte reads, 3,840
                        // reads reach exactly 31,457,280 and pass, while the 3,841st gives
                        // 31,465,472 and stops before that chunk is written.
                        var sum = 0L
                        while (inputStream.read(buffer).also { length = it } != -1) {
                            sum += length
                            if (sum > 30 * 1024 * 1024) {
                                callBack(
                                    ErrorType.ERROR().buildResult(
                                        exception = IllegalStateException("字节流过大")
                                    )
                                )
                                return
                            }
                            byteArrayOutputStream.write(buffer, 0, length)
                        }
                        // The byte array is the result value, and the cast is unchecked, so the
                        // caller's T must be ByteArray to read it without a ClassCastException.
                        if (rawResponse.isSuccessful) {
                            callBack(
                                ErrorType.SUCCESS.buildResult(
                                    byteArrayOutputStream.toByteArray()
                                ) as XResult<T>
                            )
                        } else {
                            callBack(
                                ErrorType.BackServiceError(
                                    rawResponse.code,
                                    errorMsg
                                ).buildResult()
                            )
                        }
                    } else {
                        // The file is written whatever the status, and it is deleted again when
                        // the status is not successful. No size cap applies on this path.
                        filePath.parentFile?.mkdirs()
                        FileOutputStream(filePath).use { output ->
                            while (inputStream.read(buffer).also { length = it } != -1) {
                                output.write(buffer, 0, length)
                            }
                        }
                        if (rawResponse.isSuccessful) {
                            callBack(ErrorType.SUCCESS.buildResult(filePath) as XResult<T>)
                        } else {
                            filePath.delete()
                            callBack(
                                ErrorType.BackServiceError(
                                    rawResponse.code, errorMsg
                                ).buildResult()
                            )
                        }
                    }
                } catch (e: Exception) {
                    if (isDebug) {
                        e.printStackTrace()
                    }
                    // Any read, write or file error during streaming is reported as
                    // BackFormatError with the exception attached.
                    callBack(ErrorType.BackFormatError.buildResult(exception = e))
                    return
                } finally {
                    // This runs on every path, including the early returns for oversized data, so
                    // the stream is always released.
                    body.close()
                }
                return
            } else {
                callBack(
                    ErrorType.ERROR().buildResult(
                        exception = IllegalArgumentException("定义返回数据类型不支持")
                    )
                )
                return
            }
        } else {
            // Values other than null, String or a Retrofit Response are rejected here.
            callBack(
                ErrorType.ERROR().buildResult(
                    exception = IllegalArgumentException("定义返回数据类型不支持")
                )
            )
            return
        }

    }


    /**
     * 处理单数据流类别单数据
     */
    inline fun <reified T> byteHandle(
        response: Response<ResponseBody>,
        crossinline callBack: (XResult<T>) -> Unit,
        file: File? = null
    ): Unit {
        // This uses the same stream handling as the Response branch of blockInvoke, but it reads
        // only response.body(). Retrofit leaves body() null for a failed status, so such a
        // response normally ends at the empty-body BackServiceError, which carries only the status
        // code.
        val rawResponse = response.raw()
        try {
            val responseBody = response.body() ?: run {
                callBack(
                    ErrorType.BackServiceError(
                        rawResponse.code, "响应体为空"
                    ).buildResult()
                )
                return
            }
            val inputStream = responseBody.byteStream()
            val buffer = ByteArray(8192)
            var length: Int
            val errorMsg = rawResponse.message.ifEmpty { "服务数据返回异常" }
            if (file == null) {
                if (responseBody.contentLength() > 30 * 1024 * 1024) {
                    callBack(
                        ErrorType.ERROR().buildResult(
                            exception = IllegalStateException("字节流过大")
                        )
                    )
                    return
                }
                val byteArrayOutputStream = ByteArrayOutputStream()
                var sum = 0L
                while (inputStream.read(buffer).also { length = it } != -1) {
                    sum += length
                    if (sum > 30 * 1024 * 1024) {
                        callBack(
                            ErrorType.ERROR().buildResult(
                                exception = IllegalStateException("字节流过大")
                            )
                        )
                        return
                    }
                    byteArrayOutputStream.write(buffer, 0, length)
                }
                if (rawResponse.isSuccessful) {
                    callBack(
                        ErrorType.SUCCESS.buildResult(
                            byteArrayOutputStream.toByteArray()
                        ) as XResult<T>
                    )
                } else {
                    callBack(
                        ErrorType.BackServiceError(
                            rawResponse.code, errorMsg
                        ).buildResult()
                    )
                }
            } else {
                file.parentFile?.mkdirs()
                FileOutputStream(file).use { output ->
                    while (inputStream.read(buffer).also { length = it } != -1) {
                        output.write(buffer, 0, length)
                    }
                }
                if (rawResponse.isSuccessful) {
                    callBack(ErrorType.SUCCESS.buildResult(file) as XResult<T>)
                } else {
                    file.delete()
                    callBack(
                        ErrorType.BackServiceError(
                            rawResponse.code, errorMsg
                        ).buildResult()
                    )
                }
            }
        } catch (e: Exception) {
            if (isDebug) {
                e.printStackTrace()
            }
            callBack(ErrorType.BackFormatError.buildResult(exception = e))
            return
        } finally {
            // This closes the body on every path, early returns included; when body() is null
            // there is nothing to close.
            response.body()?.close()
        }
    }

    /**
     * 同步网络请求
     */
    suspend inline fun <reified T> requestApiSync(
        crossinline block: suspend () -> Any?
    ): XResult<T> {
        // blockInvoke calls the callback on this same coroutine before it returns, so result is
        // already set when it is read below. The interceptor is always enabled here, and no file
        // target is passed.
        var result: XResult<T>? = null
        blockInvoke<T>(block, { result = it }, true)
        // A null response gives no result: reported as ERROR.
        return result ?: ErrorType.ERROR().buildResult()
    }

    /**
     * 解析后台返回的 {code, message, success, data, extra}: code 为 0 时 data 转为 T, 否则交给拦截器或 BackServiceError
     */
    inline fun <reified T> parseResult(result: String, isInterceptor: Boolean): XResult<T> {
        if (result.isBlank()) {
            return ErrorType.BackFormatError.buildResult(origin = result, exception = IllegalArgumentException("返回数据为空"))
        }
        if (result.isMemoryOutBigData()) {
            return ErrorType.ERROR(msg = "数据过大无法解析").buildResult(exception = IllegalStateException("服务端返回数据过大！"))
        }
        // When isBigData is true the text is not parsed. Because T is reified, as? T yields the
        // text only when T is String and null otherwise, and extra carries a bigData flag.
        if (result.isBigData()) {
            // 大数据不解析, 原文交给调用方
            return ErrorType.SUCCESS.buildResult(result as? T, origin = result, extra = "{\"bigData\":true}")
        }
        val jsonObject: JsonObject
        // Missing or non-primitive fields fall back to code -1, success false and a null message
        // and extra. A non-object body or a non-numeric code throws and becomes BackFormatError.
        val response = try {
            jsonObject = result.parseJson().asJsonObject
            XBaseResponse(
                code = (jsonObject["code"] as? JsonPrimitive)?.asInt ?: -1,
                message = (jsonObject["message"] as? JsonPrimitive)?.asString,
                success = (jsonObject["success"] as? JsonPrimitive)?.asBoolean ?: false,
                extra = (jsonObject["extra"] as? JsonPrimitive)?.asString
            )
        } catch (e: Exception) {
            if (isDebug) e.printStackTrace()
            return ErrorType.BackFormatError.buildResult(origin = result, exception = e)
        }
        // Only code 0 counts as success; the success field is not consulted.
        if (response.code == 0) {
            return try {
                val data = jsonObject["data"]
                // With T = String, data 5 gives "5", data {"a":1} gives its JSON text, and a
                // missing or JSON-null data gives null.
                val value: T? = if (T::class == String::class) {
                    // A primitive data is taken as its string value.
                    (if (data != null && data.isJsonPrimitive) data.asString else data?.takeUnless { it.isJsonNull }?.toString()) as T?
                } else xbaseGson.fromJson(data, object : TypeToken<T>() {}.type)
                ErrorType.SUCCESS.buildResult(value, origin = result, extra = response.extra)
            } catch (e: Exception) {
                if (isDebug) e.printStackTrace()
                // Data that does not fit T becomes ParseBackError, still carrying the raw text and
                // extra.
                ErrorType.ParseBackError.buildResult(origin = result, exception = e, extra = response.extra)
            }
        }
        // This is reached for every code other than 0. For example, code 5 with message "x" and no
        // interceptor result becomes BackServiceError(5, "x").
        if (isInterceptor) {
            // A null from the interceptor leaves the failure to the generic BackServiceError.
            HttpConfig.failInterceptorCall?.invoke(response)?.let {
                return it.buildResult(origin = result, extra = response.extra)
            }
        }
        // Code 10000 always gets the fixed support message, whatever message was sent. Other codes
        // use the server message, or that same text when the message is absent.
        return ErrorType.BackServiceError(
            response.code,
            if (response.code == 10000) "服务异常，请联系技术支持" else response.message ?: "服务异常，请联系技术支持"
        ).buildResult(origin = result, extra = response.extra)
    }

    /**
     * 网络请求
     * @param block 网络请求代码体
     * @param isInterceptor 是否需要进行拦截
     * @param isGlobal 是否需要打开全局存储任务管理
     * @param callBack 回调函数
     */
    inline fun <reified T> requestApi(
        crossinline block: suspend () -> Any?,
        isInterceptor: Boolean,
        isGlobal: Boolean,
        filePath: File? = null,
        crossinline callBack: (XResult<T>) -> Unit
    ): Unit {
        // A global request outlives this ViewModel.
        (if (isGlobal) appRequestScope else viewModelScope).launch(Dispatchers.IO) {
            // callBack runs on the IO dispatcher, not the main thread, so any UI work in it must
            // switch threads itself.
            blockInvoke(block, callBack, isInterceptor, filePath)
        }
    }

    /**
     * 节流锁-进入公共事件代码
     * @param throttleLock 节流成员对象
     * @param block 网络请求代码体
     * @param isInterceptor 是否需要进行拦截
     * @param isGlobal 是否需要打开全局存储任务管理
     * @param callBack 回调函数
     */
    inline fun <reified T> throttleRequest(
        throttleLock: ThrottleLock,
        crossinline block: suspend () -> Any?,
        isInterceptor: Boolean,
        isGlobal: Boolean,
        filePath: File? = null,
        crossinline callBack: (XResult<T>) -> Unit
    ) {
        // When the lock refuses, the request is dropped and callBack is never invoked.
        if (!throttleLock.canExecute()) {
            return
        }
        // The flag is set before launching, and it stays set through the request until the delay
        // in unlockThrottle ends.
        throttleLock.lock.set(true)
        requestApi<T>(block, isInterceptor, isGlobal, filePath) {
            callBack(it)
            // Only an XResult.SUCCESS result picks the success delay; every other result uses the
            // fail delay.
            unlockThrottle(throttleLock, it is XResult.SUCCESS)
        }
    }

    /**
     * 节流锁的最终释放
     * @param throttleLock 节流成员对象
     * @param success 当前业务是否成功-true使用successDelay，false使用failDelay
     * @param successDelay 基础延迟时间-单位ms 【精细化释放：success = true】
     * @param failDelay 基础延迟时间-单位ms  【精细化释放：success = false】
     */
    fun unlockThrottle(
        throttleLock: ThrottleLock,
        success: Boolean,
        successDelay: Long? = null,
        failDelay: Long? = null,
    ) {
        // Explicit delays passed in take precedence over the ones in the lock's config.
        val delay = if (success) {
            successDelay ?: throttleLock.config.successDelay
        } else {
            failDelay ?: throttleLock.config.failDelay
        }
        // The wait runs in viewModelScope even for global requests. If the ViewModel is cleared
        // during the wait, the coroutine is cancelled and the flag is not reset.
        viewModelScope.launch {
            // 添加随机偏移时间-减少线程判断异步冲突
            val randomOffset = (0..300).random()
            // The range 0..300 is inclusive, so with the default success delay of 5000 ms the flag
            // clears 5000 to 5300 ms after the result.
            val randomRealTime = delay + randomOffset
            delay(randomRealTime)
            throttleLock.lock.set(false)
        }
    }

    /**
     * 创建节流配置对象
     * @param successDelay 基础延迟时间-单位ms 【精细化释放：success = true】
     * @param failDelay 基础延迟时间-单位ms  【精细化释放：success = false】
     * @return ThrottleLock 节流锁对象
     */
    fun createThrottleLock(
        successDelay: Long = 5000,
        failDelay: Long = 1000,
        shouldSkip: () -> Boolean = { false }
    ): ThrottleLock {
        // The defaults are 5000 ms after success and 1000 ms after failure; shouldSkip is passed
        // to the config unchanged.
        val throttleconfig = ThrottleConfig(
            successDelay = successDelay, failDelay = failDelay, shouldSkip = shouldSkip
        )
        return ThrottleLock(throttleconfig)
    }

    /**
     * 加锁-配合异步任务使用
     * @param throttleLock 节流成员对象
     */
    fun lockThrottle(throttleLock: ThrottleLock) {
        // Nothing here releases the flag, so pair this call with unlockThrottle once the
        // asynchronous work finishes.
        throttleLock.lock.set(true)
    }

    /**
     * 存储当前函数进度消息值
     * @param block 当前消息任务代码体
     */
    inline fun modelLaunch(
        crossinline block: suspend () -> String
    ) {
        // The String returned by block is discarded. The block runs on the IO dispatcher and is
        // cancelled with the ViewModel.
        viewModelScope.launch(Dispatchers.IO) {
            block()
        }
    }

    /**
     * 下载进度返回调用
     * @param process 下载进度
     * @param url 请求地址
     */
    open fun onDownloadProcess(process: Long, url: String) {}

    /**
     * 清理操作
     * 用于取消订阅
     */
    override fun onCleared() {
        //清理下载订阅
        removeProcessListener()
        super.onCleared()
    }

    /**
     * This is read once when the ViewModel is constructed, so later changes to libMMCPApiIsDebug
     * do not affect this instance.
     */
    val isDebug: Boolean = libMMCPApiIsDebug

    /**
     * The Boolean property isDebug already has a JVM getter named isDebug(), so this function is
     * renamed isDebugOf on the JVM to avoid a signature clash.
     */
    @JvmName("isDebugOf")
    fun isDebug() = isDebug
    /**
     * Each progress report is forwarded to onDownloadProcess, so subclasses override that method
     * rather than replacing this lambda, which is created once per instance.
     */
    val processListener: (Long, String) -> Unit = { process, url -> onDownloadProcess(process, url) }
}
