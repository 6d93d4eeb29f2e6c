/*
 * Turns the outcome of a download request into an XResult and reports it to processState as a
 * ProcessInfo flag. downLoadFileRequest gets a result from repository.downloadFile and picks a
 * handler by its runtime type. A String goes to handleStringResponse, which reads code, message,
 * success and extra from a JSON envelope and maps data to a File. A Retrofit Response goes to
 * handleRawResponse, which either streams the body into filePath or buffers it into a byte array
 * capped at 30 MiB. Most posting paths call removeProcessListener(processKey) first, and
 * postResult then posts requestFail for FAIL or requestSuccess for a SUCCESS that carries data.
 */
package com.tortalix.libmmcpcommon.model

import com.google.gson.JsonParseException
import com.tortalix.libbase.base.state.ErrorType
import com.tortalix.libbase.base.state.XResult
import com.tortalix.libmmcpapi.api.HttpConfig
import com.tortalix.libmmcpapi.api.bean.ProcessInfo
import com.tortalix.libmmcpapi.api.bean.XBaseResponse
import com.tortalix.libmmcpapi.api.intetcepter.removeProcessListener
import com.tortalix.libmmcpapi.api.util.isBigData
import com.tortalix.libmmcpapi.api.util.isMemoryOutBigData
import com.tortalix.libmmcpapi.api.util.libMMCPApiIsDebug
import com.tortalix.libmmcpapi.api.util.xbaseGson
import com.google.gson.JsonParser
import okhttp3.ResponseBody
import retrofit2.Response
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream

class CommonViewModel {
    //文件下载
    private suspend fun downLoadFileRequest(
        viewModel: IViewModel,
        isInterceptor: Boolean,
        filePath: File?,
        finalUrl: String,
        processKey: String
    ) {
        // A thrown exception posts an HttpError and stops here, while a null result returns
        // without posting anything and without removing the listener.
        val result = try {
            // 调用Repository发起网络请求
            repository.downloadFile(finalUrl)
        } catch (e: Exception) {
            if (viewModel.isDebug()) e.printStackTrace()
            //Retrofit http 异常直接返回
            removeProcessListener(processKey).let { movePeek ->
                postResult(
                    ErrorType.HttpError().buildResult(
                        exception = e
                    )
                )
            }
            return
        } ?: return
        //注意判断顺序
        when (result) {
            is String -> {
                // A String result is handled as the body text and parsed as a JSON envelope, and
                // isInterceptor is passed through so business errors can be rerouted.
                handleStringResponse(result, isInterceptor, processKey)
            }

            is Response<*> -> {//原始 响应体
                // A Retrofit Response keeps the unparsed ResponseBody, which handleRawResponse
                // writes to filePath or reads into memory.
                handleRawResponse(result, filePath, viewModel, processKey)
            }

            else -> { // 数据类型不支持
                // Any other result type is rejected with ERROR after the listener is removed, so
                // nothing downstream tries to interpret it.
                removeProcessListener(processKey).let { notify ->
                    postResult(
                        ErrorType.ERROR()
                            .buildResult(exception = IllegalArgumentException("定义返回数据类型不支持"))
                    )
                }
            }
        }
    }


    /**
     * 处理字符串响应
     */
    private fun handleStringResponse(
        bodyStr: String,
        isInterceptor: Boolean,
        processKey: String
    ) {
        // 初步解析基础JSON（只提取code/message/success/extra，不碰data）

        when {
            // Null or whitespace-only text skips all parsing and falls to the outer else, which
            // yields a BackFormatError for an empty response.
            !bodyStr.isNullOrBlank() -> {//具体处理
                when {
                    // isMemoryOutBigData is tested before isBigData, so a body that matches both
                    // is reported as too large to parse rather than as big data.
                    bodyStr.isMemoryOutBigData() -> {
                        ErrorType.ERROR(message = "数据过大无法解析")
                            .buildResult(exception = IllegalStateException("服务端返回数据过大！"))
                    }
                    bodyStr.isBigData() -> {
                        // Big data is never parsed: the whole text is returned as str, and extra
                        // is set to the JSON flag bigData=true.
                        ErrorType.SUCCESS.buildResult(
                            str = bodyStr,
                            extra = "{\"bigData\":true}"
                        )
                    }
                    else -> {
                        val print = libMMCPApiIsDebug
                        //需要正常解析的情况下
                        val (jsonObj, response) = try {
                            //JsonObject目的是安全提取关键字段，不映射业务数据
                            JsonParser.parseString(bodyStr).asJsonObject.let { jsonObj ->
                                val c =
                                    jsonObj.get("code")?.takeIf { it.isJsonPrimitive }?.asInt ?: -1
                                // Each field is read only when it is a JSON primitive. A missing
                                // or nested code becomes -1 and a missing success becomes false,
                                // so {"message":"x"} reaches the non-zero branch with code -1.
                                val m = jsonObj.get("message")?.takeIf { it.isJsonPrimitive }?.asString
                                val s = jsonObj.get("success")?.takeIf { it.isJsonPrimitive }?.asBoolean ?: false
                                val e = jsonObj.get("extra")?.takeIf { it.isJsonPrimitive }?.asString
                                // The XBaseResponse holds only the envelope fields. Its data slot
                                // is null here, and data is read later from jsonObj.
                                jsonObj to XBaseResponse<File?>(message = m, code = c, null,s,e)
                            }

                        } catch (e: JsonParseException) {
                            // Malformed JSON text lands here. These three catches post and return
                            // directly, without passing through the trailing let that calls
                            // removeProcessListener.
                            if (print)e.printStackTrace()
                            //  返回JSON格式解析失败
                            postResult(
                                ErrorType.BackFormatError.buildResult(
                                    str = bodyStr,
                                    exception = e
                                )
                            )
                            return

                        } catch (e: NumberFormatException) {
                            // A code primitive that is not numeric, such as "abc", makes asInt
                            // throw this.
                            if (print)e.printStackTrace()
                            //  返回JSON格式解析失败
                            postResult(
                                ErrorType.BackFormatError.buildResult(
                                    str = bodyStr,
                                    exception = e
                                )
                            )
                            return

                        } catch (e: java.lang.IllegalStateException) {
                            // asJsonObject throws this when the top-level JSON is an array or a
                            // bare primitive, such as a quoted string.
                            if (print)e.printStackTrace()
                            //  返回不是JSON对象（如直接返回字符串）
                            postResult(
                                ErrorType.BackFormatError.buildResult(
                                    str = bodyStr,
                                    exception = IllegalArgumentException("返回数据不是JSON对象", e)
                                )
                            )
                            return
                        }

                        // Only code 0 counts as success. Every other value, including the -1
                        // default for a missing code, is treated as a business error.
                        when (response.code) {
                            0 -> {
                                //核心：data解析用安全提取方式，避免JsonReader崩溃
                                try {
                                    //提取data字段（直接获取JsonElement，避免类型转换）
                                    val dataJsonElement = jsonObj.get("data")
                                    // data is converted straight from the JsonElement to File with
                                    // xbaseGson. When the data field is absent, get returns null
                                    // and Gson returns null, giving a SUCCESS whose data is null.
                                    val data =
                                        xbaseGson.fromJson<File>(
                                            dataJsonElement,
                                            File::class.java
                                        )
                                    val success =
                                        ErrorType.SUCCESS
                                            .buildResult(
                                                data = data,
                                                str = bodyStr,
                                                extra = response.extra
                                            )
                                    success
                                } catch (e: JsonParseException) {
                                    if (print)e.printStackTrace()
                                    //data字段解析失败（如类型不匹配、结构错误）
                                    ErrorType.ParseBackError.buildResult(
                                        str = bodyStr,
                                        exception = e,
                                        extra = response.extra
                                    )
                                } catch (e: IllegalStateException) {
                                    if (print)e.printStackTrace()
                                    //data不是JSON对象（如是数字/字符串），无法解析为对象
                                    ErrorType.ParseBackError.buildResult(
                                        str = bodyStr,
                                        exception = IllegalArgumentException("data结构解析失败", e),
                                        extra = response.extra
                                    )
                                }
                            }

                            else -> {
                                // 拦截器处理业务异常
                                val callback =
                                    if (isInterceptor) {
                                        // The interceptor is consulted only when isInterceptor is
                                        // true and HttpConfig.failInterceptorCall is set. It
                                        // receives the parsed envelope, and a non-null return
                                        // replaces the default error.
                                        HttpConfig.failInterceptorCall?.invoke(response)
                                    } else {
                                        null
                                    }
                                // Without an interceptor result, the code and message become a
                                // BackServiceError. For example, code 1001 with message "x" keeps
                                // "x", but code 10000 or a null message uses the fixed support
                                // text.
                                if (callback != null) {//拦截器异常处理
                                    removeProcessListener(processKey).let { notify ->
                                        postResult(
                                            callback.buildResult(
                                                str = bodyStr,
                                                extra = response.extra
                                            )
                                        )
                                    }
                                    // Returning here skips the trailing let, which would otherwise
                                    // remove the listener and post a second result.
                                    return
                                } else {//正常异常处理
                                    //  服务端返回业务错误码（如code=1001），code=10000时不使用服务端消息
                                    ErrorType.BackServiceError(
                                        code = response.code,
                                        message = response.message?.takeIf { response.code != 10000 }
                                            ?: "服务异常，请联系技术支持"
                                    ).buildResult(
                                        str = bodyStr,
                                        extra = response.extra
                                    )
                                }
                            }
                        }
                    }
                }

            }

            else -> {
                //定义返回数据为空
                ErrorType.BackFormatError.buildResult(
                    str = bodyStr,
                    exception = IllegalArgumentException("返回数据为空")
                )
            }
        }.let { result ->
            removeProcessListener(processKey).let { notify ->
                postResult(result)
            }
        }

    }


    /**
     * 处理原始响应（二进制/文件）
     */
    private fun handleRawResponse(
        response: Response<*>,
        filePath: File?,
        viewModel: IViewModel,
        processKey: String
    ) {
        // 1. 检查响应体类型
        if (response.body() !is ResponseBody) {
            //定义返回数据类型不支持
            removeProcessListener(processKey).let { notify ->
                postResult(
                    ErrorType.ERROR()
                        .buildResult(exception = IllegalArgumentException("定义返回数据类型不支持"))
                )
            }
            return
        }
        // Fallback text used when response.message() is empty for a non-successful status.
        val errorMsg = "服务数据返回异常"
        // The try expression yields the result. Any exception from reading or writing becomes a
        // BackFormatError, and the finally block closes the body on every outcome.
        val success =
            try {
                val body = response.body() as ResponseBody?
                if (body == null) {
                    ErrorType.BackServiceError(response.code(), "响应体为空")
                        .buildResult()
                } else if (filePath != null) {
                    // 下载文件
                    val inp = body.byteStream()
                    // Missing parent directories are created first. Otherwise FileOutputStream
                    // would throw, and the catch would turn that into a BackFormatError.
                    filePath.parentFile?.mkdirs()
                    // Opening the stream truncates any existing file at filePath, and use closes
                    // it even when a read fails midway.
                    FileOutputStream(filePath)
                        .use { out ->
                            val buf = ByteArray(8192)
                            var len: Int
                            // Copies in 8192-byte chunks until read returns -1, so the whole body
                            // is on disk before the status is checked.
                            while (inp.read(buf).also { len = it } != -1) {
                                out.write(buf, 0, len)
                            }
                        }
                    // The body is written even for a non-2xx status. In that case the file is
                    // deleted and the status code is reported instead of the file.
                    if (response.isSuccessful) {
                        ErrorType.SUCCESS
                            .buildResult(
                                data = filePath,
                            )
                    } else {
                        filePath.delete()
                        // response.message() is the HTTP reason phrase, and errorMsg replaces it
                        // when it is empty.
                        ErrorType.BackServiceError(response.code(), response.message().ifEmpty {
                            errorMsg
                        })
                            .buildResult()
                    }

                } else {
                    // 转换
                    if (body.contentLength() > (30 * 1024 * 1024)) { //30mb 以上转换失败
                        // A declared length above 31,457,280 bytes (30 MiB) is rejected before
                        // anything is read. An unknown length of -1 passes this check and is
                        // caught by the running total below.
                        ErrorType.ERROR()
                            .buildResult(exception = java.lang.IllegalStateException("字节流过大"))
                    } else {
                        val inp = body.byteStream()
                        val outputStream = ByteArrayOutputStream()
                        val buffer = ByteArray(8192)
                        var total = 0L
                        var bytesRead: Int
                        var tooLarge = false

                        // total is checked before each write, so a chunk that pushes it past the
                        // limit is dropped and the loop stops. For example, after 31,457,000
                        // bytes, another 8192-byte chunk gives 31,465,192 and sets tooLarge.
                        while (inp.read(buffer).also { bytesRead = it } != -1) {
                            total += bytesRead
                            if (total > (30 * 1024 * 1024)) { //30mb 以上转换失败
                                tooLarge = true
                                break
                            }
                            outputStream.write(buffer, 0, bytesRead)
                        }
                        // The size limit is checked before the HTTP status, so an oversized error
                        // body reports ERROR rather than BackServiceError.
                        if (tooLarge) {
                            ErrorType.ERROR()
                                .buildResult(exception = java.lang.IllegalStateException("字节流过大"))
                        } else if (response.isSuccessful) {
                            ErrorType.SUCCESS
                                .buildResult(
                                    data = outputStream.toByteArray(),
                                )
                        } else {
                            ErrorType.BackServiceError(response.code(), response.message().ifEmpty {
                                errorMsg
                            })
                                .buildResult()
                        }
                    }
                }
            } catch (e: Exception) {
                if (viewModel.isDebug()) e.printStackTrace()
                ErrorType.BackFormatError
                    .buildResult(exception = e)
            } finally {
                (response.body() as ResponseBody?)?.close()
            }

        // The listener is removed only after the try/finally has produced a result and closed the
        // body.
        removeProcessListener(processKey).let { notify ->
            postResult(success)
        }
    }
    /**
     * Only a status flag reaches processState, so the result's data, message and exception are not
     * passed on here. XResult cases other than FAIL and SUCCESS post nothing.
     */
    private fun postResult(baseResult: XResult<*>) {
        when (baseResult) {
            is XResult.FAIL -> {
                processState.postSuccess(
                    ProcessInfo(requestFail = true)
                )
            }

            is XResult.SUCCESS<*> -> {
                // A SUCCESS with null data, such as an envelope with no data field, posts no
                // ProcessInfo at all.
                if (baseResult.data != null) {
                    processState.postSuccess(
                        ProcessInfo(requestSuccess = true)
                    )
                }
            }
        }
    }


}
