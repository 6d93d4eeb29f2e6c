/*
 * Runs an offline speech-recognition call through webModel and turns whatever it returns into one
 * callback carrying data, a speech-text string and a description. The returned value is branched
 * by runtime type: null, a String holding a JSON envelope, a retrofit Response whose body is
 * streamed to a file or into memory, or any other value. Each branch builds an XResult and hands
 * it to the local end function. end reads the result's extra JSON for a namesAndValues array to
 * find the speech text.
 */
package com.tortalix.libjsbridge.model

import com.google.gson.JsonPrimitive
import com.google.gson.JsonSyntaxException
import com.tortalix.libbase.base.Tuple2
import com.tortalix.libbase.base.state.ErrorType
import com.tortalix.libbase.base.state.XResult
import com.tortalix.libbase.base.util.toJsonObject
import com.tortalix.libjsbridge.bean.SpeechCommand
import com.tortalix.libmmcpapi.api.HttpConfig
import com.tortalix.libmmcpapi.api.bean.XBaseResponse
import com.tortalix.libmmcpapi.api.util.isBigData
import com.tortalix.libmmcpapi.api.util.isMemoryOutBigData
import com.tortalix.libmmcpapi.api.util.libMMCPApiIsDebug
import com.tortalix.libmmcpapi.api.util.xbaseGson
import com.tortalix.libmmcpapi.api.viewmodel.IViewModel
import com.google.gson.JsonParser
import okhttp3.ResponseBody
import retrofit2.Response
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import kotlin.reflect.jvm.javaType
import kotlin.reflect.typeOf

/**
 * The unchecked casts are the `as SpeechCommand` conversions in the data dispatch below.
 */
@Suppress("UNCHECKED_CAST")
internal suspend fun ISpeechDialogModel.aiSpeechRecognizeOfflineRequest(
    viewModel: IViewModel,
    isInterceptor: Boolean,
    filePath: File?,
    audioFile: File,
    userIdRoles: List<Pair<String, String>>,
    callBack: (data: Any?, names: String, desc: CharSequence) -> Unit
) {
    // Single exit point: every branch below reports its outcome through here rather than calling
    // callBack directly.
    fun end(result: XResult) {
        // A failure yields null data plus its message; a success yields its data plus an empty
        // string, which is replaced by the fallback description when callBack is invoked.
        val tuple: Tuple2<Any?, String> = when (result) {
            is XResult.FAIL -> Tuple2(null, result.msg)
            is XResult.SUCCESS -> Tuple2(result.data, "")
        }

        val extraJson = result.extra.toJsonObject()
        // Speech text is taken only when extra carries namesAndValues; the array elements are read
        // as strings and passed to extractSpeechTextFromHeaders.
        if (extraJson.has("namesAndValues")){
            val namesAndValues = extraJson["namesAndValues"].asJsonArray
            val headers = namesAndValues.map { it.asString }
            val speechText = extractSpeechTextFromHeaders(headers)

            callBack(tuple.first,speechText,tuple.second.ifEmpty { "无识别结果" })
        }else{
            // Without namesAndValues a fixed placeholder goes out as the names argument, whether
            // the call succeeded or failed.
            callBack(tuple.first,"无识别文字",tuple.second.ifEmpty { "无识别结果" })
        }
    }

    // Network or request exceptions are reported as HttpError and stop the function, so the type
    // dispatch below never sees a thrown call.
    val type = try {
        webModel.aiSpeechRecognizeOffline(audioFile, userIdRoles)
    } catch (e: Exception) {
        if (viewModel.isDebug) e.printStackTrace()
        end(ErrorType.HttpError().buildResult(e = e))
        return
    }
    when (type) {
        null -> end(ErrorType.ERROR().buildResult())
        is String -> {
            // Checks run in order: blank text first, then the memory-size check, then the big-data
            // check, and only then JSON parsing.
            val result = when {
                type.isBlank() -> ErrorType.BackFormatError.buildResult(
                    json = type,
                    e = IllegalArgumentException("返回数据为空")
                )

                isMemoryOutBigData(type) -> ErrorType.ERROR(msg = "数据过大无法解析").buildResult(
                    e = IllegalStateException("服务端返回数据过大！")
                )

                // Big payloads skip parsing entirely: success with null data, the raw text as json
                // and extra marking bigData.
                isBigData(type) -> ErrorType.SUCCESS.buildResult(
                    null,
                    type,
                    extra = "{\"bigData\":true}"
                )

                else -> run {
                    val isDebug = libMMCPApiIsDebug
                    // Only the envelope fields are read here; a missing or non-primitive code
                    // becomes -1 and success defaults to false, so `{"message":"x"}` parses but
                    // falls into the error branch below.
                    val (json, response) = try {
                        val jsonObject = JsonParser.parseString(type).asJsonObject
                        val code = jsonObject["code"]?.takeIf { it.isJsonPrimitive }?.asInt ?: -1
                        val message = jsonObject["message"]?.takeIf { it.isJsonPrimitive }?.asString
                        val success = jsonObject["success"]?.takeIf { it.isJsonPrimitive }?.asBoolean ?: false
                        // extra is kept only when it is a JSON primitive; an object or array under
                        // extra leaves it null.
                        val extra = jsonObject["extra"]?.takeIf { it.isJsonPrimitive }?.asString
                        jsonObject to XBaseResponse(message, code, null, success, extra)
                    } catch (e: JsonSyntaxException) {
                        if (isDebug) e.printStackTrace()
                        return@run ErrorType.BackFormatError.buildResult(json = type, e = e)
                    } catch (e: IllegalStateException) {
                        if (isDebug) e.printStackTrace()
                        return@run ErrorType.BackFormatError.buildResult(
                            json = type,
                            e = IllegalArgumentException("返回数据不是JSON对象", e)
                        )
                    } catch (e: NumberFormatException) {
                        if (isDebug) e.printStackTrace()
                        return@run ErrorType.BackFormatError.buildResult(json = type, e = e)
                    }

                    // Only code 0 counts as success; the success flag parsed above is not
                    // consulted for this decision.
                    if (response.code == 0) {
                        try {
                            val data = json["data"]
                            // Dispatch by target type: raw string, generic list type, or plain object
                            val commandClass: Class<*> = SpeechCommand::class.java
                            // The target class decides how data is converted: a String target
                            // takes the primitive's text or the element's JSON text, a List target
                            // uses the full reified type, and other classes go through Gson with
                            // the class directly.
                            val command: SpeechCommand? = if (commandClass == String::class.java) {
                                when (data) {
                                    null -> null
                                    is JsonPrimitive -> data.asString as SpeechCommand
                                    else -> data.toString() as SpeechCommand
                                }
                            } else if (commandClass == List::class.java) {
                                xbaseGson.fromJson<Any?>(data, typeOf<SpeechCommand>().javaType) as SpeechCommand
                            } else {
                                xbaseGson.fromJson(data, SpeechCommand::class.java)
                            }
                            // The raw response text and the envelope's extra travel with the
                            // parsed command so end can look for namesAndValues.
                            ErrorType.SUCCESS.buildResult(command, type, extra = response.extra)
                        } catch (e: JsonSyntaxException) {
                            if (isDebug) e.printStackTrace()
                            ErrorType.ParseBackError.buildResult(
                                json = type,
                                e = e,
                                extra = response.extra
                            )
                        } catch (e: IllegalStateException) {
                            if (isDebug) e.printStackTrace()
                            ErrorType.ParseBackError.buildResult(
                                json = type,
                                e = IllegalArgumentException("data结构解析失败", e),
                                extra = response.extra
                            )
                        }
                    } else {
                        // When interception is enabled, a non-null ErrorType from the shared
                        // failInterceptorCall overrides the default service error for this
                        // response.
                        if (isInterceptor) {
                            val errorType = HttpConfig.failInterceptorCall?.invoke(response)
                            if (errorType != null) {
                                return@run errorType.buildResult(json = type, extra = response.extra)
                            }
                        }
                        val code = response.code
                        // Code 10000 always gets the fixed support message even if the server sent
                        // one; other codes use the server message, falling back to the same text
                        // when it is null.
                        val message = if (response.code != 10000) {
                            response.message ?: "服务异常，请联系技术支持"
                        } else {
                            "服务异常，请联系技术支持"
                        }
                        ErrorType.BackServiceError(code, message).buildResult(
                            json = type,
                            extra = response.extra
                        )
                    }
                }
            }
            end(result)
        }

        is Response<*> -> {
            val responseBody = type.body()
            when (responseBody) {
                is ResponseBody? -> {
                    try {
                        val body = type.body() as ResponseBody?
                        if (body == null) {
                            // The HTTP status code is kept so the caller can still tell why the
                            // body was missing.
                            end(ErrorType.BackServiceError(type.code(), "响应体为空").buildResult())
                            return
                        }
                        val input = body.byteStream()
                        val serviceError = "服务数据返回异常"
                        // With a target file the body is streamed to disk in full before the
                        // status is checked; without one it is buffered in memory.
                        val result = if (filePath != null) {
                            val parentFile = filePath.parentFile
                            // Missing parent directories are created first so FileOutputStream
                            // does not fail on a new path.
                            parentFile?.mkdirs()
                            FileOutputStream(filePath).use { output ->
                                val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
                                var bytesRead: Int
                                while (input.read(buffer).also { bytesRead = it } != -1) {
                                    output.write(buffer, 0, bytesRead)
                                }
                            }
                            if (type.isSuccessful) {
                                ErrorType.SUCCESS.buildResult(filePath)
                            } else {
                                // On a non-2xx status the written file is removed, so only
                                // successful downloads remain on disk.
                                filePath.delete()
                                ErrorType.BackServiceError(
                                    type.code(),
                                    type.message().takeIf { it.isNotEmpty() } ?: serviceError
                                ).buildResult()
                            }
                        } else {
                            val outputStream = ByteArrayOutputStream()
                            val buffer = ByteArray(8192)
                            var totalSize = 0L  // 记录写入的总字节数
                            // A declared length over 31457280 bytes is rejected before reading;
                            // contentLength is -1 when unknown, which passes this check.
                            if (body.contentLength() > 31457280) {
                                return end(
                                    ErrorType.ERROR().buildResult(
                                        e = IllegalStateException("字节流过大")
                                    )
                                )
                            }
                            var bytesRead: Int
                            // 从网络读取数据并写入到输出流
                            while (input.read(buffer).also { bytesRead = it } != -1) {
                                totalSize += bytesRead

                                // The running total enforces the same cap when the length was
                                // unknown or understated, aborting mid-stream.
                                if (totalSize > 31457280) {
                                    return end(
                                        ErrorType.ERROR().buildResult(
                                            e = IllegalStateException("字节流过大")
                                        )
                                    )
                                }

                                outputStream.write(buffer, 0, bytesRead)

                            }

                            // Success returns the collected bytes; a failure status uses the HTTP
                            // message or the fixed service-error text when that is empty.
                            if (type.isSuccessful) {
                                ErrorType.SUCCESS.buildResult(outputStream.toByteArray())
                            } else {
                                ErrorType.BackServiceError(
                                    type.code(),
                                    type.message().takeIf { it.isNotEmpty() } ?: serviceError
                                ).buildResult()
                            }
                        }
                        end(result)
                    } catch (e: Exception) {
                        if (viewModel.isDebug) e.printStackTrace()
                        // Any I/O or stream error while reading the body is reported as a format
                        // error.
                        end(ErrorType.BackFormatError.buildResult(e = e))
                    } finally {
                        // Closing in finally releases the connection on every path, including the
                        // early returns for a null body or an oversized stream.
                        responseBody?.close()
                    }
                }
                else -> {
                    end(
                        ErrorType.ERROR().buildResult(
                            e = java.lang.IllegalArgumentException("定义返回数据类型不支持")
                        )
                    )
                }
            }
        }
        else -> {
            // Any other non-null return type is reported as an unsupported data type.
            if (type != null) {
                end(
                    ErrorType.ERROR().buildResult(
                        e = IllegalArgumentException("定义返回数据类型不支持")
                    )
                )
            }
        }
    }
}
