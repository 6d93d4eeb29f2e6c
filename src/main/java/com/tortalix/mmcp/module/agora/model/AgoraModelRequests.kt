/*
 * Fetches a meeting configuration through the AgoraModel's repository and turns the reply into one
 * result, which is posted to agoraModel.meetingConfig. A String reply is read as a JSON envelope
 * with message, code, success, extra and data fields. Only a code of 0 leads to data being decoded
 * into T; any other code goes through an optional failure interceptor or becomes a service error.
 * A Retrofit response is treated as a raw download, either buffered in memory under a 30 MB cap or
 * streamed to a file when a path is given. Failures the code catches are posted as error results
 * instead of being thrown, and a null reply posts nothing.
 */
package com.tortalix.mmcp.module.agora.model

import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import com.google.gson.JsonPrimitive
import com.tortalix.libbase.base.state.ErrorType
import com.tortalix.libmmcpapi.api.HttpConfig
import com.tortalix.libmmcpapi.api.bean.XBaseResponse
import com.tortalix.libmmcpapi.api.util.isBigData
import com.tortalix.libmmcpapi.api.util.isMemoryOutBigData
import com.tortalix.libmmcpapi.api.util.libMMCPApiIsDebug
import com.tortalix.libmmcpapi.api.util.xbaseGson
import com.tortalix.libmmcpapi.api.viewmodel.IViewModel
import retrofit2.Response as RetrofitResponse
import okhttp3.ResponseBody
import com.google.gson.JsonParser.parseString as parseJson
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import kotlin.reflect.jvm.javaType
import kotlin.reflect.typeOf

/**
 * T is the type the envelope's data field is decoded into for String replies. isInterceptor only
 * matters for non-zero codes in a String reply, and filePath only for a Retrofit response, where
 * null means buffering in memory.
 */
internal suspend inline fun <reified T: Any> IViewModel.requestMeetingConfig(
    isInterceptor: Boolean=true, filePath: File?=null,
    agoraModel: AgoraModel,
    json:String
){
    (try {
        // A thrown exception is posted as an HTTP error and the function returns. A null reply
        // makes the elvis return with nothing posted, so observers get no update in that case.
        agoraModel.appRepository.getMeetingConfig(json)
    } catch (e: Exception) {
        if (isDebug) {
            e.printStackTrace()
        }
        agoraModel.meetingConfig.post(ErrorType.HttpError().buildResult(exception = e))
        return
    } ?: return).run {
        // The reply's runtime type picks the handling: String for enveloped JSON, a Retrofit
        // Response for raw bodies, and any other type posts an unsupported-type error.
        when(this){
            is String->{
                // The labelled run lets each check hand back its result early with return@build,
                // so exactly one result reaches the post at the end of this branch.
                val result = run build@{
                    // The blank, too-large and big-data checks all run before any parsing. A
                    // big-data reply counts as success with null data, the raw string in
                    // originValue and a bigData flag in extra, so callers must read originValue
                    // themselves.
                    if (isBlank()) {
                        return@build ErrorType.BackFormatError.buildResult(
                            originValue = this@run,
                            exception = IllegalArgumentException("返回数据为空")
                        )
                    }
                    else if (isMemoryOutBigData) {
                        return@build ErrorType.ERROR(msg = "数据过大无法解析").buildResult(
                            exception = IllegalStateException("服务端返回数据过大！")
                        )
                    } else if (isBigData) {
                        //超级大数据类型，愿意直接返回String结构。
                        return@build ErrorType.SUCCESS.buildResult(
                            null,
                            originValue = this@run,
                            extra = "{\"bigData\":true}"
                        )
                    }
                    val jsonObjectX: JsonObject
                    val xBaseResponse: XBaseResponse
                    // This local isDebug from the API library shadows the receiver's isDebug for
                    // the rest of the build block.
                    val isDebug = libMMCPApiIsDebug
                    // Three parse failures map to BackFormatError. Malformed JSON raises
                    // JsonParseException, and valid JSON that is not an object, such as [1], fails
                    // in asJsonObject with IllegalStateException. A code such as "abc" fails in
                    // asInt with NumberFormatException.
                    try {
                        jsonObjectX = parseJson(this@run).asJsonObject
                        // Missing or non-primitive fields fall back to defaults: code becomes -1,
                        // success false, and message and extra null. A reply without a code
                        // therefore always takes the error branch below.
                        xBaseResponse = XBaseResponse(
                            (jsonObjectX["message"] as? JsonPrimitive)?.asString,
                            (jsonObjectX["code"] as? JsonPrimitive)?.asInt ?: -1,
                            null,
                            success = (jsonObjectX["success"] as? JsonPrimitive)?.asBoolean ?: false,
                            extra = (jsonObjectX["extra"] as? JsonPrimitive)?.asString
                        )
                    } catch (e: JsonParseException) {
                        if (isDebug) {
                            e.printStackTrace()//解析错误
                        }
                        return@build ErrorType.BackFormatError.buildResult(
                            originValue = this@run,
                            exception = e
                        )
                    } catch (e: IllegalStateException) {
                        if (isDebug) {
                            e.printStackTrace()//解析错误
                        }
                        return@build ErrorType.BackFormatError.buildResult(
                            originValue = this@run,
                            exception = IllegalArgumentException("返回数据不是JSON对象",e)
                        )
                    } catch (e: NumberFormatException) {
                        if (isDebug) {
                            e.printStackTrace()
                        }
                        return@build ErrorType.BackFormatError.buildResult(
                            originValue = this@run,
                            exception = e
                        )
                    }
                    // Only code 0 counts as success; the parsed success field is not consulted
                    // here.
                    if (xBaseResponse.code == 0) {//请求数据成功
                        try {
                            val data = jsonObjectX["data"]
                            // For String, a primitive data such as "abc" yields abc, an object
                            // yields its JSON text, and absent or JSON-null data yields null. For
                            // List, the full reflected type from typeOf keeps the element type
                            // arguments. Any other T is decoded by its erased class.
                            val parseDataQuickly: T? = when {
                                T::class.java == String::class.java ->
                                    if (data == null || data.isJsonNull) null
                                    else (if (data is JsonPrimitive) data.asString else data.toString()) as T
                                T::class.java == List::class.java ->
                                    xbaseGson.fromJson<Any>(data, typeOf<T>().javaType) as T?
                                else -> xbaseGson.fromJson(data, T::class.java)
                            }
                            // Success keeps the raw string and the envelope's extra alongside the
                            // decoded data, which may be null when data was absent.
                            ErrorType.SUCCESS.buildResult(
                                parseDataQuickly,
                                originValue = this@run,
                                extra = xBaseResponse.extra
                            )
                        } catch (e: JsonParseException) {
                            if (isDebug) {
                                e.printStackTrace()
                            }
                            // A failure to decode data becomes ParseBackError, distinct from the
                            // BackFormatError used when the envelope itself cannot be read.
                            ErrorType.ParseBackError.buildResult(
                                originValue = this@run,
                                exception = e,
                                extra = xBaseResponse.extra
                            )
                        }catch (e: IllegalStateException) {
                            if (isDebug) {
                                e.printStackTrace()
                            }
                            ErrorType.ParseBackError.buildResult(
                                originValue = this@run,
                                exception = IllegalArgumentException("data结构解析失败",e),
                                extra = xBaseResponse.extra
                            )
                        }

                    } else {//请求错误,直接返回
                        // When interception is on, HttpConfig.failInterceptorCall is set, and it
                        // returns non-null for this response, its result replaces the default
                        // service error. A null return falls through to the default.
                        if(isInterceptor){
                            HttpConfig.failInterceptorCall?.invoke(
                                xBaseResponse
                            )?.let {
                                return@build it.buildResult(
                                    originValue=this@run,
                                    extra = xBaseResponse.extra
                                )
                            }
                        }
                        // With code 10000 the generic text is kept even if the server sent a
                        // message. Any other non-zero code uses the server message when present;
                        // for example, code 500 with message "busy" gives BackServiceError(500,
                        // "busy").
                        var failMsg = "服务异常，请联系技术支持"
                        if (xBaseResponse.code != 10000) {
                            xBaseResponse.message?.also {
                                failMsg=it
                            }
                        }
                        ErrorType.BackServiceError(
                            xBaseResponse.code,
                            failMsg
                        ).buildResult(
                            originValue = this@run,
                            extra = xBaseResponse.extra
                        )
                    }
                }
                agoraModel.meetingConfig.post(result)
            }

            is RetrofitResponse<*>->{
                val raw = raw()
                // The ResponseBody? pattern also matches a null body, which is then reported as a
                // service error carrying the HTTP status code.
                when(val body = body()){
                    is ResponseBody?->
                            try {
                                val result = run download@{
                                    if (body == null) {
                                        return@download ErrorType.BackServiceError(
                                            raw.code,
                                            "响应体为空"
                                        ).buildResult()
                                    }
                                    val inputStream = body.byteStream()
                                    // All reads go through one 8192-byte buffer. The cap is 30 *
                                    // 1024 * 1024 = 31,457,280 bytes.
                                    val frameSize=8192
                                    val buff = ByteArray(frameSize)
                                    val MAX_FILE_SIZE=30L * 1024 * 1024//30M
                                    // contentLength is -1 when the size is unknown, so this
                                    // pre-check only rejects bodies that declare a length above
                                    // the cap. The loop below enforces the cap while reading.
                                    if (filePath == null) {
                                        //下载到内存，务必判断内存大小
                                        if(body.contentLength() > MAX_FILE_SIZE){
                                            //抛出字节流过大异常
                                            return@download ErrorType.ERROR().buildResult(
                                                exception = IllegalStateException("字节流过大")
                                            )
                                        }
                                        val buffer = ByteArrayOutputStream()
                                        var totalSize = 0L
                                        var chunk = 0
                                        var interrupted=false
                                        // totalSize counts the bytes read so far. The chunk that
                                        // pushes it past the cap is not written and the loop
                                        // stops. If every read returns 8192 bytes, 3840 reads
                                        // reach exactly 31,457,280 and are kept, and the 3841st
                                        // read reaches 31,465,472 and interrupts.
                                        while (
                                            inputStream.read(buff).also { chunk = it } != -1
                                        ) {
                                            totalSize += chunk
                                            if (totalSize > MAX_FILE_SIZE) {
                                                interrupted=true
                                                break
                                            }
                                            buffer.write(buff, 0, chunk)
                                        }
                                        when {
                                            //抛出字节流过大异常
                                            interrupted -> ErrorType.ERROR().buildResult(
                                                exception = IllegalStateException("字节流过大")
                                            )
                                            else ->if (raw.isSuccessful) {
                                                // The status is checked only after the whole body
                                                // has been read. A non-success status with an empty
                                                // message falls back to a generic text.
                                                ErrorType.SUCCESS.buildResult(
                                                    buffer.toByteArray()
                                                )//data只会返回byte数组
                                            } else ErrorType.BackServiceError(
                                                raw.code,
                                                raw.message.run { ifEmpty { "服务数据返回异常" } }
                                            ).buildResult()
                                        }
                                    } else {
                                        // Parent directories are created and an existing file is
                                        // overwritten. The whole body is streamed to disk without
                                        // the size cap used for memory.
                                        filePath.apply {
                                            //下载到磁盘,直接IO下载
                                            parentFile?.mkdirs()
                                            //文件存在会被覆盖
                                            FileOutputStream(this).use { output ->
                                                while (true) {
                                                    val read = inputStream.read(buff)
                                                    if (read == -1) {
                                                        break
                                                    }
                                                    output.write(buff, 0, read)
                                                }
                                            }
                                        }.let {
                                            // On a non-success status, the file just written is
                                            // deleted before the service error is built. On
                                            // success, the File itself is the result data.
                                            if (raw.isSuccessful) {
                                                ErrorType.SUCCESS.buildResult(it)//data只会返回刚才下载好的文件
                                            } else {
                                                it.delete()
                                                ErrorType.BackServiceError(
                                                    raw.code,
                                                    raw.message.run { ifEmpty { "服务数据返回异常" } }
                                                ).buildResult()
                                            }
                                        }
                                    }
                                }
                                agoraModel.meetingConfig.post(result)
                            } catch (e: Exception) {
                                // Stream or file errors are posted as BackFormatError, including a
                                // failure to open the output file.
                                if (isDebug) {
                                    e.printStackTrace()
                                }
                                agoraModel.meetingConfig.post(
                                    ErrorType.BackFormatError.buildResult(
                                        exception = e//创建文件错误，流异常
                                    )
                                )
                            } finally {
                                // The body is closed after success, early return or exception
                                // alike. The null case is skipped by the safe call.
                                body?.close()
                            }

                    else->
                        agoraModel.meetingConfig.post(
                            ErrorType.ERROR().buildResult(
                                exception = IllegalArgumentException("定义返回数据类型不支持")
                            )
                        )
                }
            }

            else->
                agoraModel.meetingConfig.post(
                    ErrorType.ERROR().buildResult(
                        exception = IllegalArgumentException("定义返回数据类型不支持")
                    )
                )
        }
    }
}
