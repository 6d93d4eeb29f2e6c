/*
 * Uploads a voice recording with its duration data and reports the outcome through
 * talkModel.voiceSaveState, as one ErrorType-built result per call. The repository call's return
 * value is sorted by runtime type. A String is treated as a JSON envelope whose code, message,
 * success and extra fields decide between success and service error. A retrofit Response is
 * streamed either into memory or into filePath. The request map carries the employee id taken from
 * the repository's work info, and any exception from the upload call is posted as an HttpError.
 */
package com.tortalix.mmcp.module.home.model

import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.tortalix.libbase.base.state.ErrorType
import com.tortalix.libbase.base.util.nullTOEmpty
import com.tortalix.libmmcpapi.api.HttpConfig
import com.tortalix.libmmcpapi.api.bean.XBaseResponse
import com.tortalix.libmmcpapi.api.util.isBigData
import com.tortalix.libmmcpapi.api.util.isMemoryOutBigData
import com.tortalix.libmmcpapi.api.util.libMMCPApiIsDebug
import com.tortalix.libmmcpapi.api.viewmodel.IViewModel
import okhttp3.ResponseBody
import retrofit2.Response
import com.google.gson.JsonParser
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream

suspend fun saveVoiceRequest(
    iViewModel: IViewModel,
    isInterceptor: Boolean,
    filePath: File?,
    talkModel: WinTalkModel,
    duration: String,
    durationList: String,
    nurseCollectId: String,
    uploadFile: File
) {
    // If the upload throws, an HttpError is posted here and response becomes null, so the block
    // below posts nothing more for this call.
    val response =try {
        talkModel.repository.voiceSave(
            mapOf(
                "duration" to duration,
                "durationList" to durationList,
                "empId" to talkModel.repository.getWorkInfo()?.data?.employee?.empId.nullTOEmpty(),
                "nurseCollectId" to nurseCollectId
            ), uploadFile
        )
    } catch (t: Exception) {
        if (iViewModel.isDebug())
            t.printStackTrace()
        talkModel.voiceSaveState.post(
            ErrorType.HttpError().buildResult(t = t)
        )
        null
    }
    if (response != null) {
        // The flag is read once so that every catch below checks the same value.
        val debug = libMMCPApiIsDebug
        // Only the non-blank String branch fills this, so results built later in that branch carry
        // the raw server text.
        var backStr: String? = null
        talkModel.voiceSaveState.post(
            when (response) {
                is String -> if (response.isBlank()) ErrorType.BackFormatError.buildResult(
                    backStr = response,
                    t = kotlin.IllegalArgumentException("返回数据为空")
                ) else run {
                    backStr = response
                    // The out-of-memory size check runs before the big-data check, so a string
                    // that fails both is reported as an error and never as a bigData success.
                    if (response.isMemoryOutBigData()) {
                        ErrorType.ERROR(msg = "数据过大无法解析").buildResult(
                            t = kotlin.IllegalStateException("服务端返回数据过大！")
                        )
                    } else if (response.isBigData()) {
                        // A big payload is passed as success without parsing, with the raw text in
                        // backStr and a bigData marker in extra.
                        ErrorType.SUCCESS.buildResult(
                            data = null,
                            backStr = response,
                            extra = "{\"bigData\":true}"
                        )
                    } else {
                        val jsonObject:JsonObject
                        val xBaseResponse: XBaseResponse
                        try {
                            // With Gson, malformed text throws JsonSyntaxException, and valid JSON
                            // that is not an object throws IllegalStateException from
                            // asJsonObject. Both are caught below as BackFormatError.
                            jsonObject = JsonParser.parseString(response).asJsonObject
                            // Missing or non-primitive fields fall back to defaults: no code gives
                            // -1, which then takes the failure branch, and no success gives false.
                            // A non-numeric code string makes asInt throw NumberFormatException.
                            xBaseResponse = XBaseResponse(
                                code = (jsonObject.get("code") as? JsonPrimitive)?.asInt ?: -1,
                                message = (jsonObject.get("message") as? JsonPrimitive)?.asString,
                                data = null,
                                success = (jsonObject.get("success") as? JsonPrimitive)?.asBoolean
                                    ?: false,
                                extra = (jsonObject.get("extra") as? JsonPrimitive)?.asString
                            )
                        } catch (e: com.google.gson.JsonSyntaxException) {
                            if (debug) e.printStackTrace()
                            return@run ErrorType.BackFormatError.buildResult(
                                t = e,
                                backStr = backStr
                            )
                        } catch (e: IllegalStateException) {
                            if (debug) e.printStackTrace()
                            return@run ErrorType.BackFormatError.buildResult(
                                backStr = backStr,
                                t = IllegalArgumentException("返回数据不是JSON对象", e)
                            )
                        } catch (e: NumberFormatException){
                            if (debug) e.printStackTrace()
                            return@run ErrorType.BackFormatError.buildResult(
                                t = e,
                                backStr = backStr
                            )
                        }
                        // Only code 0 counts as success; the success field is parsed but not
                        // consulted here. For example, {"code":0,"data":{"id":1}} posts data as
                        // the text {"id":1}, and {"code":0,"data":5} posts "5".
                        if (xBaseResponse.code == 0) try {
                            ErrorType.SUCCESS.buildResult(
                                backStr = backStr,
                                data = when (val dt = jsonObject.get("data")?.takeIf { !it.isJsonNull }) {
                                    // With Gson, a primitive "data" is passed as its plain string
                                    // and an object or array as JSON text. A JSON null gives null.
                                    null -> null
                                    is JsonPrimitive -> dt.asString
                                    else -> dt.toString()
                                },
                                extra = xBaseResponse.extra
                            )
                        } catch (e: com.google.gson.JsonSyntaxException) {
                            if (debug) e.printStackTrace()
                            ErrorType.ParseBackError.buildResult(
                                backStr = backStr,
                                t = e,
                                extra = xBaseResponse.extra
                            )
                        } catch (e: IllegalStateException) {
                            if (debug) e.printStackTrace()
                            ErrorType.ParseBackError.buildResult(
                                backStr = backStr,
                                t = IllegalArgumentException("data结构解析失败", e),
                                extra = xBaseResponse.extra
                            )
                        } else {
                            // When interception is on and HttpConfig.failInterceptorCall returns a
                            // non-null ErrorType, that type builds the posted result in place of
                            // BackServiceError.
                            if (isInterceptor) {
                                HttpConfig.failInterceptorCall?.invoke(xBaseResponse)?.let {
                                    return@run it.buildResult(
                                        backStr = backStr,
                                        extra = xBaseResponse.extra
                                    )
                                }
                            }
                            // Code 10000 always gets the fixed message. Any other non-zero code
                            // uses the server's message, or the same fixed text when message is
                            // absent.
                            ErrorType.BackServiceError(
                                code = xBaseResponse.code, msg = when (xBaseResponse.code) {
                                    //服务请求的已知异常处理
                                    10000 -> "服务异常，请联系技术支持"
                                    else -> xBaseResponse.message ?: "服务异常，请联系技术支持"
                                }
                            ).buildResult(
                                backStr = backStr,
                                extra = xBaseResponse.extra
                            )
                        }
                    }
                }
                is Response<*> -> {
                    val raw = response.raw()
                    // The error body is read as well, so a non-2xx reply is still drained.
                    // raw.isSuccessful then decides between success and BackServiceError.
                    val body = response.body() ?: response.errorBody()
                    // A body that is not a ResponseBody is rejected as an unsupported return type.
                    if (body is ResponseBody) try {
                        val input = body.byteStream()
                        val buffer = ByteArray(8192)
                        // The body result is posted inside the try so that a failure while posting is reported too
                        talkModel.voiceSaveState.post(
                            when {
                                // A null filePath means the bytes are collected in memory.
                                // Otherwise they are written straight to filePath.
                                filePath == null -> {
                                    // OkHttp reports -1 when the length is unknown, which passes
                                    // this check; the running total in the loop below still
                                    // enforces the 30 MiB (31,457,280 byte) limit.
                                    if (body.contentLength() > 30 * 1024 * 1024)
                                        ErrorType.ERROR().buildResult(
                                            t = IllegalStateException("字节流过大")
                                        )
                                    else {
                                        var len: Int
                                        var total = 0L
                                        val output = ByteArrayOutputStream()
                                        var progressOut = false
                                        while (input.read(buffer).also { len = it } != -1) {
                                            total += len
                                            // The total is checked before writing, so the chunk
                                            // that crosses the limit is dropped. For example, with
                                            // 31,455,000 bytes read, an 8,192-byte chunk makes
                                            // 31,463,192, which breaks the loop and posts the "too
                                            // large" error.
                                            if (total > 30 * 1024 * 1024) {
                                                progressOut = true
                                                break
                                            }
                                            output.write(buffer, 0, len)
                                        }
                                        when {
                                            progressOut -> {
                                                ErrorType.ERROR().buildResult(
                                                    t = IllegalStateException("字节流过大")
                                                )
                                            }
                                            // Success carries the collected bytes as a ByteArray
                                            // in data.
                                            raw.isSuccessful -> {
                                                ErrorType.SUCCESS.buildResult(
                                                    data = output.toByteArray()
                                                )
                                            }
                                            else -> {
                                                // A non-2xx reply uses the HTTP status code, with a
                                                // fallback message when the reason phrase is empty.
                                                ErrorType.BackServiceError(
                                                    code = raw.code, msg = raw.message.ifEmpty {
                                                        "服务数据返回异常"
                                                    }
                                                ).buildResult()
                                            }
                                        }
                                    }
                                }
                                else -> {
                                    // Parent directories are created first so FileOutputStream can
                                    // open the path. An existing file at that path is overwritten.
                                    filePath.parentFile?.mkdirs()
                                    FileOutputStream(filePath).use { output ->
                                        var len: Int
                                        while (input.read(buffer).also { len = it } != -1) {
                                            output.write(buffer, 0, len)
                                        }
                                    }
                                    when {
                                        // Success carries the File itself, not its bytes.
                                        raw.isSuccessful -> ErrorType.SUCCESS.buildResult(
                                            data = filePath
                                        )
                                        else -> {
                                            // On a non-2xx reply the file that was just written is
                                            // removed, so no error body is left at filePath.
                                            filePath.delete()
                                            ErrorType.BackServiceError(
                                                code = raw.code, msg = raw.message.ifEmpty {
                                                    "服务数据返回异常"
                                                }
                                            ).buildResult()
                                        }
                                    }
                                }
                            }
                        )
                        // Returning here skips the outer post, so a handled body produces exactly
                        // one posted result.
                        return
                    } catch (e: Exception) {
                        // Any read, write or post failure falls through to the outer post as a
                        // BackFormatError.
                        if (iViewModel.isDebug())
                            e.printStackTrace()
                        ErrorType.BackFormatError.buildResult(t = e)
                    } finally {
                        // The body is closed on every path through the try, including the early
                        // return and the catch.
                        body.close()
                    } else ErrorType.ERROR().buildResult(
                        t = IllegalArgumentException("定义返回数据类型不支持")
                    )
                }
                else -> ErrorType.ERROR().buildResult(
                    t = IllegalArgumentException("定义返回数据类型不支持")
                )
            }
        )
    }
}
