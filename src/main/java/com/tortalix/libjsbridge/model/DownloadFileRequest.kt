/*
 * Downloads a resource through webModel.repository and reports the outcome to a callback as a
 * File, or null on failure. The repository result is checked by runtime type. A String is parsed
 * as a JSON envelope whose code picks success or an ErrorType. A Retrofit Response body is
 * streamed either to filePath on disk or into memory under a size cap and then written to
 * targetFile. Each outcome becomes an XResult through an ErrorType's buildResult, the listener
 * registered under processKey is removed, and only then does the local notify map the XResult onto
 * the callback.
 */
package com.tortalix.libjsbridge.model

import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import com.google.gson.JsonPrimitive
import com.tortalix.libbase.base.state.ErrorType
import com.tortalix.libbase.base.state.XResult
import com.tortalix.libmmcpapi.api.HttpConfig
import com.tortalix.libmmcpapi.api.bean.XBaseResponse
import com.tortalix.libmmcpapi.api.intetcepter.removeProcessListener
import com.tortalix.libmmcpapi.api.util.isBigData
import com.tortalix.libmmcpapi.api.util.isMemoryOutBigData
import com.tortalix.libmmcpapi.api.util.libMMCPApiIsDebug
import com.tortalix.libmmcpapi.api.util.xbaseGson
import com.tortalix.libmmcpapi.api.viewmodel.IViewModel
import retrofit2.Response
import com.google.gson.JsonParser
import java.io.ByteArrayOutputStream
import java.io.File
import okhttp3.ResponseBody

/**
 * viewModel is read only for isDebug, filePath decides between the disk and in-memory paths, and
 * targetFile is what the callback receives on any success that carries data.
 */
suspend fun downloadFileRequest(
    viewModel: IViewModel,
    isInterceptor: Boolean,
    filePath: File?,
    webModel: WebModel,
    url: String,
    processKey: String,
    callBack: (File?) -> Unit,
    targetFile: File
){
    // FAIL invokes the callback with null, and a SUCCESS with non-null data invokes it with
    // targetFile whatever the data holds. A SUCCESS whose data is null invokes nothing, so the
    // caller hears nothing in that case.
    fun notify(result: XResult<File?>) {
        when (result) {
            is XResult.FAIL -> {
                callBack.invoke(null)
            }

            is XResult.SUCCESS -> {
                if (result.data != null) {
                    callBack.invoke(targetFile) //附送目标文件
                }
            }
        }
    }
    // Only one trailing slash is dropped: "a/b//" becomes "a/b/".
    val realUrl = url.removeSuffix("/")
    // Any exception from the repository call is turned into an HttpError result, so the caller
    // gets a null callback rather than the exception.
    val responseBack = try {
        webModel.repository.downloadFile(
            realUrl,
        )
    } catch (e: Exception) {
        if (viewModel.isDebug) {
            e.printStackTrace()
        }
        val result = ErrorType.HttpError().buildResult<File?>(
            throwable = e
        )
        removeProcessListener(webModel, processKey)
        notify(result)
        return
    }
    // A null repository result ends the download with a generic ERROR, after the listener is
    // removed.
    responseBack ?: return run {
        removeProcessListener(webModel, processKey)
        notify(ErrorType.ERROR().buildResult<File?>())
    }

    // Anything other than String or Response<*> falls through to the final else.
    when (responseBack) {
        is String -> {
            // The checks run in order: blank text, then isMemoryOutBigData, then isBigData, and
            // only then JSON parsing, so text caught by an earlier check is never parsed.
            val typeResult: XResult<File?> = responseBack.let {
                if (responseBack.isBlank()) {
                    ErrorType.BackFormatError.buildResult<File?>(
                        http = responseBack,
                        throwable = IllegalArgumentException("返回数据为空")
                    )
                } else if (isMemoryOutBigData(responseBack)){
                    ErrorType.ERROR(message = "数据过大无法解析").buildResult<File?>(
                        throwable = IllegalStateException("服务端返回数据过大！")
                    )
                } else if (isBigData(responseBack)) {
                    // This success has null data, so notify invokes no callback for it; the extra
                    // marker and raw text stay only in the XResult.
                    ErrorType.SUCCESS.buildResult<File?>(data = null, extra = "{\"bigData\":true}", http = responseBack)
                } else {
                    val defaultErrorMessage = "服务异常，请联系技术支持"
                    val libDebug = libMMCPApiIsDebug
                    val baseResponse: XBaseResponse
                    val jsonObj: JsonObject
                    try {
                        // asJsonObject throws IllegalStateException when the top level is an array
                        // or primitive, such as "[1]", which the second catch below reports as not
                        // a JSON object.
                        jsonObj = JsonParser.parseString(responseBack).asJsonObject
                        // Fields that are missing or not primitives are treated as absent, so code
                        // falls back to -1 and success to false. A non-numeric code such as "abc"
                        // makes asInt throw NumberFormatException, which is caught below.
                        baseResponse = XBaseResponse(
                            message = (jsonObj.get("message") as? JsonPrimitive)?.asString,
                            code = (jsonObj.get("code") as? JsonPrimitive)?.asInt ?: -1,
                            null,
                            success = (jsonObj.get("success") as? JsonPrimitive)?.asBoolean ?: false,
                            extra = (jsonObj.get("extra") as? JsonPrimitive)?.asString
                        )
                    } catch (e: JsonParseException) {
                        if (libDebug) {
                            e.printStackTrace()
                        }
                        return@let ErrorType.BackFormatError.buildResult<File?>(
                            http = responseBack,
                            throwable = e
                        )
                    } catch (e: IllegalStateException) {
                        if (libDebug) {
                            e.printStackTrace()
                        }
                        return@let ErrorType.BackFormatError.buildResult<File?>(
                            http = responseBack,
                            throwable = IllegalArgumentException("返回数据不是JSON对象", e)
                        )
                    } catch (e: NumberFormatException) {
                        if (libDebug) {
                            e.printStackTrace()
                        }
                        return@let ErrorType.BackFormatError.buildResult<File?>(
                            http = responseBack,
                            throwable = e
                        )
                    }
                    // Only code 0 counts as success; the success flag parsed above is not
                    // consulted here.
                    if (baseResponse.code == 0) {
                        try {
                            val dataElement = jsonObj.get("data")
                            // If "data" is absent, dataElement is null and fromJson yields null,
                            // giving a success with null data that notify does not forward.
                            val data: File? = xbaseGson.fromJson(dataElement, File::class.java)
                            ErrorType.SUCCESS.buildResult<File?>(
                                data = data,
                                http = responseBack,
                                extra = baseResponse.extra
                            )
                        } catch (e: JsonParseException) {
                            if (libDebug) {
                                e.printStackTrace()
                            }
                            ErrorType.ParseBackError.buildResult<File?>(
                                http = responseBack,
                                extra = baseResponse.extra,
                                throwable = e
                            )
                        } catch (e: IllegalStateException) {
                            if (libDebug) {
                                e.printStackTrace()
                            }
                            ErrorType.ParseBackError.buildResult<File?>(
                                http = responseBack,
                                extra = baseResponse.extra,
                                throwable = IllegalArgumentException("data结构解析失败", e)
                            )
                        }
                    } else {
                        // When interception is on, HttpConfig.failInterceptorCall may map the
                        // envelope to its own ErrorType; if it is unset or returns null, the
                        // generic service error below is used.
                        if (isInterceptor) {
                            val customType = HttpConfig.failInterceptorCall?.invoke(baseResponse)
                            if (customType != null) {
                                return@let customType.buildResult<File?>(
                                    http = responseBack,
                                    extra = baseResponse.extra
                                )
                            }
                        }
                        // For example, code 10000 always gets the default message even when the
                        // server sent one, code 5 with message "m" keeps "m", and code 5 with no
                        // message gets the default.
                        ErrorType.BackServiceError(
                            baseResponse.code,
                            if (baseResponse.code == 10000) defaultErrorMessage else baseResponse.message ?: defaultErrorMessage
                        ).buildResult<File?>(
                            http = responseBack,
                            extra = baseResponse.extra
                        )
                        //返回自定义的错误数据
                    }
                }
            }
            // Every branch of this function removes the listener before calling notify, so the
            // listener is gone by the time the callback runs.
            removeProcessListener(webModel, processKey)
            notify(typeResult)
        }
        is Response<*> -> {
            // Status code, message and isSuccessful are read from the underlying OkHttp response
            // rather than from the Retrofit wrapper.
            val rawResponse = responseBack.raw()
            // Only a ResponseBody is streamed; any other body, including the null that Retrofit's
            // body() gives for a non-2xx status, goes to the unsupported-type error.
            when(val bodyBack = responseBack.body()){
                is ResponseBody -> {
                    //使用stream流
                    try {
                        if (bodyBack == null) {
                            val result = ErrorType.BackServiceError(rawResponse.code, "响应体为空").buildResult<File?>()
                            removeProcessListener(webModel, processKey)
                            notify(result)
                            return
                        }
                        // Both branches below read in chunks of DEFAULT_BUFFER_SIZE (8192 bytes)
                        // through the shared buffer.
                        val inputStream = bodyBack.byteStream()
                        //保存到filePath或者byte[]
                        val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
                        var bytesRead: Int
                        val filePathTemp = filePath
                        val defaultErrorMessage = "服务数据返回异常"
                        // A non-null filePath streams straight to disk with no size limit, while a
                        // null one buffers in memory with a 31457280-byte cap.
                        if (filePathTemp != null) {
                            val parentFile = filePathTemp.parentFile
                            // Missing parent directories are created first, since outputStream()
                            // cannot open a file in a directory that does not exist; the result of
                            // mkdirs is ignored.
                            parentFile?.mkdirs()
                            // The whole body is written before the status is checked, so an
                            // unsuccessful response also produces a file, which the else branch
                            // then deletes.
                            filePathTemp.outputStream().use { outputStream ->
                                while (inputStream.read(buffer).also { bytesRead = it } != -1) {
                                    outputStream.write(buffer, 0, bytesRead)
                                }
                            }
                            if (rawResponse.isSuccessful){
                                // On success the data is filePath, but notify hands the callback
                                // targetFile, not filePath.
                                val result = ErrorType.SUCCESS.buildResult<File?>(
                                    data = filePathTemp
                                )
                                removeProcessListener(webModel, processKey)
                                notify(result)
                            } else {
                                //删除file
                                filePathTemp.delete()
                                val code = rawResponse.code
                                val message = rawResponse.message
                                val result = ErrorType.BackServiceError(
                                    code,
                                    if (message.isNotEmpty()) message else defaultErrorMessage
                                ).buildResult<File?>()
                                removeProcessListener(webModel, processKey)
                                notify(result)
                            }
                        } else {
                            //使用byte
                            //大于30M，则判别为过大文件，返回错误
                            fun errorCall(type: ErrorType, throwable: Throwable) {
                                val result = type.buildResult<File?>(throwable = throwable)
                                removeProcessListener(webModel, processKey)
                                notify(result)
                            }
                            // contentLength() is -1 when the length is unknown, which passes this
                            // check; the running total in the loop below then enforces the same
                            // limit.
                            if (bodyBack.contentLength() > 31457280L) {
                                errorCall(
                                    ErrorType.ERROR(),
                                    IllegalStateException("字节流过大")
                                )
                                return
                            }
                            val outputStream = ByteArrayOutputStream()
                            var totalSize = 0L
                            while (inputStream.read(buffer).also { bytesRead = it } != -1) {
                                totalSize += bytesRead
                                // For example, with full 8192-byte reads the total reaches exactly
                                // 31457280 after 3840 reads and is still accepted. Any further
                                // byte exceeds the cap and aborts, discarding what was buffered.
                                if (totalSize > 31457280L) {
                                    errorCall(
                                        ErrorType.ERROR(),
                                        IllegalStateException("字节流过大")
                                    )
                                    return
                                }
                                outputStream.write(buffer, 0, bytesRead)
                            }
                            // The bytes travel in data, typed as File? through an unchecked cast.
                            // notify only tests data for null, so the bytes are first written to
                            // targetFile, which the callback receives.
                            if (rawResponse.isSuccessful){
                                //转成bytearray数据
                                val bytes = outputStream.toByteArray()
                                // targetFile is written only on a successful status, so on failure
                                // it is left untouched and the callback gets null.
                                targetFile.parentFile?.mkdirs()
                                targetFile.writeBytes(bytes)
                                @Suppress("UNCHECKED_CAST")
                                val result = ErrorType.SUCCESS.buildResult<ByteArray>(
                                    data = bytes
                                ) as XResult<File?>
                                removeProcessListener(webModel, processKey)
                                notify(result)
                            } else {
                                // Unlike the disk path there is nothing to delete here, since
                                // targetFile was not written.
                                val code = rawResponse.code
                                val message = rawResponse.message
                                val result = ErrorType.BackServiceError(
                                    code,
                                    if (message.isNotEmpty()) message else defaultErrorMessage
                                ).buildResult<File?>()
                                removeProcessListener(webModel, processKey)
                                notify(result)
                            }
                            // Returning here leaves the try block, but the finally below still
                            // closes the body.
                            return
                        }
                    } catch (exception: Exception) {
                        // Any exception while streaming or writing, including IO errors from the
                        // network or the file, is reported as BackFormatError.
                        if (viewModel.isDebug) {
                            exception.printStackTrace()
                        }
                        val result = ErrorType.BackFormatError.buildResult<File?>(
                            throwable = exception
                        )
                        removeProcessListener(webModel, processKey)
                        notify(result)
                    } finally {
                        // Closing the body also releases its byte stream. This runs on every exit
                        // from the try, including the early returns.
                        bodyBack.close()
                    }
                }

                else -> {
                    val result = ErrorType.ERROR().buildResult<File?>(
                        throwable = IllegalArgumentException("定义返回数据类型不支持")
                    )
                    removeProcessListener(webModel, processKey)
                    notify(result)
                }
            }
        }
        else -> {
            // Reached for any repository result that is neither a String nor a Retrofit Response.
            val result = ErrorType.ERROR().buildResult<File?>(
                throwable = IllegalArgumentException("定义返回数据类型不支持")
            )
            removeProcessListener(webModel, processKey)
            notify(result)
        }
    }
}
