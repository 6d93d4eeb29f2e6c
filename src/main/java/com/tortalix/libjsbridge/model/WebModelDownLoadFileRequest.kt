/*
 * Runs a download through webModel.repository and reduces whatever it returns to an XResult that
 * finish turns into one File-or-null callback. A String reply is read as a JSON envelope with
 * code, message, success, extra and data fields. A retrofit Response whose body is a ResponseBody
 * is streamed either straight into folderPath, or into memory capped at MAX_BYTES and then written
 * to targetFile. Every path ends in finish, which removes the listener registered under processId
 * before deciding whether callBack fires, and reported failures reach callBack as null.
 */
package com.tortalix.libjsbridge.model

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
import java.io.ByteArrayOutputStream
import java.io.File
import okhttp3.ResponseBody
import com.google.gson.JsonParser

/**
 * 30 * 1024 * 1024 = 31,457,280 bytes; this cap applies only to the in-memory branch, not to the
 * folderPath branch.
 */
private const val MAX_BYTES = 30L * 1024 * 1024 // 30M

/**
 * folderPath is the destination file itself, not a directory. targetFile is only written by the
 * in-memory branch, but finish hands it to callBack on any successful result with non-null data.
 */
suspend fun downLoadFileRequest(
    viewModel: IViewModel,
    intercept: Boolean,
    folderPath: File?,
    webModel: WebModel,
    url: String,
    processId: String,
    callBack: (File?) -> Unit,
    targetFile: File
) {
    var resp: Any? = null
    try {
        // removeSuffix strips a single trailing slash, so "a/b//" is requested as "a/b/".
        resp = webModel.repository.downloadFile(url.removeSuffix("/"))
    } catch (error: Exception) {
        if (viewModel.isDebug) {
            error.printStackTrace()
        }
        // Any exception from the repository call becomes an HttpError result, so the caller sees a
        // null callback instead of a throw.
        return finish(
            webModel, processId, ErrorType.HttpError().buildResult(
                error = error
            ), callBack, targetFile
        )
    }
    // A null reply is reported as a generic ERROR.
    if (resp == null) return finish(webModel, processId, ErrorType.ERROR().buildResult(), callBack, targetFile)
    // The runtime type of the reply selects the branch: a String is parsed as a JSON envelope, a
    // retrofit Response is read as raw bytes, and anything else is rejected.
    when (resp) {
        is String -> {
            finish(
                webModel, processId, when {
                    // The checks run in this order, so a blank string is rejected before the size
                    // checks are consulted.
                    resp.isBlank() -> {
                        ErrorType.BackFormatError.buildResult(
                            error = IllegalArgumentException("返回数据为空"),
                            respStringData = resp
                        )
                    }
                    // isMemoryOutBigData is tested before isBigData, so a string that both would
                    // flag gets the error, not the big-data success.
                    isMemoryOutBigData(resp) -> ErrorType.ERROR(message = "数据过大无法解析").buildResult(
                        error = IllegalStateException("服务端返回数据过大！")
                    )
                    // This result is SUCCESS with null data, and finish only calls back on
                    // non-null data, so a big-data reply removes the listener but never invokes
                    // callBack.
                    isBigData(resp) -> {
                        ErrorType.SUCCESS.buildResult(
                            null,
                            respStringData = resp,
                            extra = "{\"bigData\":true}"
                        )
                    }
                    else -> run {
                        // The flag is read once so that every catch below uses the same value; it
                        // is libMMCPApiIsDebug, not the viewModel.isDebug checked elsewhere.
                        @Suppress("LocalVariableName") val DEBUG = libMMCPApiIsDebug
                        try {
                            // Invalid JSON throws JsonParseException, a valid non-object such as
                            // "[1]" throws IllegalStateException from asJsonObject, and a
                            // non-numeric code such as {"code":"abc"} throws NumberFormatException
                            // from asInt. Each becomes a BackFormatError through return@run, so
                            // let only runs with a real pair.
                            val jo = JsonParser.parseString(resp).asJsonObject
                            // only primitive values are taken over, anything else counts as missing
                            XBaseResponse(
                                (jo["message"] as? JsonPrimitive)?.asString,
                                (jo["code"] as? JsonPrimitive)?.asInt ?: -1,
                                null,
                                (jo["success"] as? JsonPrimitive)?.asBoolean ?: false,
                                (jo["extra"] as? JsonPrimitive)?.asString
                            ) to jo
                        } catch (e: JsonParseException) {
                            if (DEBUG) {
                                e.printStackTrace()
                            }
                            return@run ErrorType.BackFormatError.buildResult(
                                respStringData = resp,
                                error = e
                            )
                        } catch (e: IllegalStateException) {
                            if (DEBUG) {
                                e.printStackTrace()
                            }
                            return@run ErrorType.BackFormatError.buildResult(
                                respStringData = resp,
                                error = IllegalArgumentException("返回数据不是JSON对象", e)
                            )
                        } catch (e: NumberFormatException) {
                            if (DEBUG) {
                                e.printStackTrace()
                            }
                            return@run ErrorType.BackFormatError.buildResult(
                                respStringData = resp,
                                error = e
                            )
                        }.let { pair ->
                            val (d0, d1) = pair

                            var d: XResult<*>
                            // Only code 0 counts as success; the parsed success flag is never
                            // consulted here.
                            if (d0.code == 0) {
                                try {
                                    val data: File? =
                                        xbaseGson.fromJson(d1["data"], File::class.java)
                                    d = ErrorType.SUCCESS.buildResult(data, respStringData = resp, extra = d0.extra)
                                } catch (e: JsonParseException) {
                                    if (DEBUG) {
                                        e.printStackTrace()
                                    }
                                    d = ErrorType.ParseBackError.buildResult(
                                        error = e,
                                        respStringData = resp,
                                        extra = d0.extra
                                    )
                                } catch (e: IllegalStateException) {
                                    if (DEBUG) {
                                        e.printStackTrace()
                                    }
                                    d = ErrorType.ParseBackError.buildResult(
                                        error = IllegalArgumentException("data结构解析失败", e),
                                        respStringData = resp,
                                        extra = d0.extra
                                    )
                                }
                            } else {
                                if (intercept) {
                                    // The local val shadows the intercept parameter. A non-null
                                    // ErrorType from the configured interceptor replaces the
                                    // default BackServiceError, but it keeps the raw string and
                                    // extra.
                                    val intercept = HttpConfig.failInterceptorCall?.invoke(d0)
                                    if (intercept != null) {
                                        val result = intercept.buildResult(
                                            respStringData = resp,
                                            extra = d0.extra
                                        )
                                        d = result
                                    } else {
                                        // Code 10000 always gets the fixed fallback text and
                                        // ignores the server message. Any other code uses the
                                        // message, or the same fallback when it is null; for
                                        // example, {"code":5,"message":"x"} gives
                                        // BackServiceError(5, "x").
                                        val msg = if (d0.code == 10000) {
                                            "服务异常，请联系技术支持"
                                        } else {
                                            d0.message ?: "服务异常，请联系技术支持"
                                        }
                                        d = ErrorType.BackServiceError(
                                            d0.code,
                                            msg
                                        ).buildResult(
                                            respStringData = resp,
                                            extra = d0.extra
                                        )
                                    }
                                } else {
                                    // This is the same message rule as the intercepted path, used
                                    // when interception is turned off.
                                    val msg =
                                        if (d0.code == 10000) {
                                            "服务异常，请联系技术支持"
                                        } else {
                                            d0.message ?: "服务异常，请联系技术支持"
                                        }
                                    d = ErrorType.BackServiceError(
                                        d0.code,
                                        msg
                                    ).buildResult(
                                        respStringData = resp,
                                        extra = d0.extra
                                    )
                                }
                            }
                            d
                        }
                    }
                }, callBack, targetFile
            )
        }

        is retrofit2.Response<*> -> {
            // raw keeps the HTTP status code and message after the body has been taken out.
            val raw = resp.raw()
            val body = resp.body()
            // Only a ResponseBody payload can be streamed; any other body type falls through to
            // the unsupported-type error.
            if (body is ResponseBody) {
                try {
                    if (body == null) {
                        return finish(
                            webModel, processId, ErrorType.BackServiceError(
                                raw.code,
                                "响应体为空"
                            ).buildResult(), callBack, targetFile
                        )
                    }
                    val input = body.byteStream()
                    val buffer = ByteArray(8192)
                    // The folderPath branch has no size limit and copies in 8192-byte chunks
                    // straight to disk.
                    if (folderPath != null) {
                        folderPath.parentFile?.mkdirs()
                        folderPath.outputStream().use { output ->
                            while (true) {
                                val readLen = input.read(buffer)
                                if (readLen == -1) break
                                output.write(buffer, 0, readLen)
                            }
                        }
                        // The whole body is written before the status is checked, so an error
                        // response's body lands in folderPath and is then deleted.
                        finish(
                            webModel, processId, if (raw.isSuccessful) {
                                ErrorType.SUCCESS.buildResult(folderPath)
                            } else {
                                // This deletes the partly useful error body so a failed status
                                // does not leave a file behind; an empty status message falls back
                                // to the fixed text.
                                folderPath.delete()
                                ErrorType.BackServiceError(
                                    raw.code,
                                    raw.message.ifEmpty { "服务数据返回异常" }).buildResult()
                            }, callBack, targetFile
                        )
                    } else {
                        // contentLength is -1 when the length is unknown, so this early check only
                        // rejects sizes the server declared; the loop counter below covers the
                        // rest.
                        if (body.contentLength() > MAX_BYTES) {
                            return finish(
                                webModel, processId, ErrorType.ERROR().buildResult(
                                    error = IllegalStateException("字节流过大")
                                ), callBack, targetFile
                            )
                        }
                        var byteCounter = 0L
                        val baos = ByteArrayOutputStream()
                        while (true) {
                            val readLen = input.read(buffer)
                            if (readLen == -1) break
                            byteCounter += readLen
                            // The check runs before the chunk is buffered. A body of exactly
                            // 31,457,280 bytes passes, while one more byte fails on the read that
                            // crosses the cap.
                            if (byteCounter > MAX_BYTES) {
                                return finish(
                                    webModel, processId, ErrorType.ERROR().buildResult(
                                        error = IllegalStateException(
                                            "字节流过大"
                                        )
                                    ), callBack, targetFile
                                )
                            }
                            baos.write(buffer, 0, readLen)
                        }
                        // The body is fully read even for an error status, but targetFile is
                        // written only when the status is successful. The non-null byte array then
                        // makes finish pass targetFile to callBack.
                        return finish(
                            webModel, processId, if (raw.isSuccessful) {
                                val bytes = baos.toByteArray()
                                targetFile.parentFile?.mkdirs()
                                targetFile.writeBytes(bytes)
                                ErrorType.SUCCESS.buildResult(bytes)
                            } else {
                                ErrorType.BackServiceError(
                                    raw.code,
                                    raw.message.ifEmpty { "服务数据返回异常" }).buildResult()
                            }, callBack, targetFile
                        )
                    }
                } catch (e: Exception) {
                    if (viewModel.isDebug) {
                        e.printStackTrace()
                    }
                    // Read and write failures, including failures writing folderPath, are reported
                    // as BackFormatError.
                    finish(
                        webModel, processId, ErrorType.BackFormatError.buildResult(
                            error = e
                        ), callBack, targetFile
                    )
                } finally {
                    // finally also runs after the returns inside try, so the body is closed on
                    // each path through this branch, including the size rejections.
                    body.close()
                }
            } else {
                return finish(
                    webModel, processId, ErrorType.ERROR().buildResult(
                        error = IllegalArgumentException("定义返回数据类型不支持")
                    ), callBack, targetFile
                )
            }
        }

        else -> return finish(
            webModel, processId, ErrorType.ERROR().buildResult(
                error = IllegalArgumentException("定义返回数据类型不支持")
            ), callBack, targetFile
        )
    }
}

/**
 * finish is the single exit for every outcome: it removes the process listener first, then maps
 * the result to the callback.
 */
private fun finish(
    webModel: WebModel,
    processId: String,
    r: XResult<*>,
    callBack: (File?) -> Unit,
    targetFile: File
) {
    removeProcessListener(webModel, processId)
    // A FAIL result always calls back with null. A SUCCESS result calls back only with non-null
    // data, and any other result type leaves callBack uncalled.
    when (r) {
        is XResult.FAIL -> callBack(null)
        is XResult.SUCCESS -> {
            // A SUCCESS with null data, such as the big-data reply or an absent data field, ends
            // without any callback.
            if (r.data != null) {
                callBack(targetFile)
            }
        }
    }
}
