/*
 * Runs one file upload through the web model's repository and reduces the reply to a pair of the
 * request key and an optional URL, which is posted to the model's upload result state. A String
 * reply is parsed as an envelope with code, message, success, extra and data fields. Code 0 gives
 * success, with data read as text. Any other code gives a service error, which the global fail
 * interceptor may replace. A Retrofit Response body is instead streamed to filePath when one is
 * given, or buffered in memory up to 30 MiB, and then goes through the same conversion to a key
 * and URL pair.
 */
package com.tortalix.libjsbridge.model

import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSyntaxException
import com.tortalix.libbase.base.Tuple2
import com.tortalix.libbase.base.state.ErrorType
import com.tortalix.libbase.base.state.XResult
import com.tortalix.libbase.base.util.getJsonObjectOrNull
import com.tortalix.libbase.base.util.getStringOrDefault
import com.tortalix.libjsbridge.util.isWrapBody
import com.tortalix.libmmcpapi.api.HttpConfig
import com.tortalix.libmmcpapi.api.bean.XBaseResponse
import com.tortalix.libmmcpapi.api.util.getLibMMCPApiIsDebug
import com.tortalix.libmmcpapi.api.util.isBigData
import com.tortalix.libmmcpapi.api.util.isMemoryOutBigData
import com.tortalix.libmmcpapi.api.viewmodel.IViewModel
import com.google.gson.JsonParser

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream

import okhttp3.ResponseBody

import retrofit2.Response

/**
 * @Description 这是文件上传的操作
 */
internal class UploadFileRequest(
    private val viewModel: IViewModel,
    private val isInterceptor: Boolean,
    private val filePath: File?,
    private val webModel: WebModel,
    private val fileMap: MutableMap<String, Any>,
    private val url: String,
    private val listener: (Long, Long) -> Unit,
    private val key: String
) {

    /**
     * A thrown upload posts an HttpError result and then returns through the elvis; if uploadFile
     * itself yields null, the elvis also returns and nothing is posted.
     */
    suspend fun execute() {

        val o1: Any = try {
            webModel.repository.uploadFile(fileMap, url.y("/"), listener)
        } catch (e: Exception) {
            if (viewModel.isDebug) e.printStackTrace()
            val result = ErrorType.HttpError().buildResult(throwable = e)
            post(result.tuple())
            null
        } ?: return

        when(o1) {
            is String -> {
                post(o1.string().tuple())
            }

            is Response<*> -> {
                // Only a ResponseBody is read, and the finally block closes it whether reading
                // succeeds or throws.
                when(val body = o1.body()) {
                    is ResponseBody -> try {
                        val dataMap = body(o1)
                        post(dataMap.tuple())
                    } catch (e: Exception) {
                        post(fail(e))
                    } finally {
                        body.close()
                    }

                    else -> post(ErrorType.ERROR().buildResult(throwable = IllegalArgumentException("定义返回数据类型不支持")).tuple())
                }
            }

            else -> { // 不支持的返回数据类型
                post(ErrorType.ERROR().buildResult(throwable = IllegalArgumentException("定义返回数据类型不支持")).tuple())
            }
        }

    }

    /**
     * Failures are posted through postSuccess too; a failure shows up only as a null URL in the
     * pair.
     */
    private fun post(tuple: Tuple2<String, String?>) {
        webModel.uploadResultState.postSuccess(tuple)
    }

    private fun fail(e: Exception): Tuple2<String, String?> {
        if(viewModel.isDebug) e.printStackTrace()
        val result = ErrorType.BackFormatError.buildResult(throwable = e)
        return result.tuple()
    }

    /**
     * FAIL maps to (key, null); for SUCCESS, data is cast to String and parsed as a JSON object,
     * and any exception during the cast or parse also gives (key, null).
     */
    private fun XResult<*>.tuple(): Tuple2<String, String?> {
        fun JsonObject.url(): String? {
            // When isWrapBody holds and data holds a url, the URL comes from data.url, so
            // {"data":{"url":"a"}} gives "a"; otherwise the top-level url field is read.
            return if(this@tuple.isWrapBody() && has("data") && getJsonObjectOrNull("data")?.has("url") == true) getJsonObjectOrNull("data")?.getStringOrDefault("url") ?: ""
            else getStringOrDefault("url")
        }

        return when(this) {
            is XResult.FAIL -> Tuple2(key, null)

            is XResult.SUCCESS -> try {
                val json = JsonParser.parseString(data as String).asJsonObject
                Tuple2(key, json.url())
            } catch (e: Exception) {
                Tuple2(key, null)
            }
        }
    }

    /**
     * @Description string转自定义类
     */
    private fun String.string(): XResult<*> {
        // Blank, memory-limit and big-data checks run before any parsing; big data returns success
        // with null data and the raw text kept as oriText.
        if (isBlank()) return ErrorType.BackFormatError.buildResult(throwable = IllegalArgumentException("返回数据为空"), oriText = this)

        if (isMemoryOutBigData()) return ErrorType.ERROR(msg = "数据过大无法解析").buildResult(
            throwable = IllegalStateException("服务端返回数据过大！")
        )
        if (isBigData()) return ErrorType.SUCCESS.buildResult(null, this, extra = """{"bigData":true}""")

        val isDebug = getLibMMCPApiIsDebug()

        val json: JsonObject
        val response: XBaseResponse

        // Bad JSON, a non-object root and a non-numeric code each become BackFormatError, keeping
        // the raw text.
        try {
            json = JsonParser.parseString(this).asJsonObject // json错误
            response = json.parseBaseResponse() //code或success格式错误
        } catch (e: JsonSyntaxException) {
            if (isDebug) e.printStackTrace()
            return ErrorType.BackFormatError.buildResult(oriText = this, throwable = e)

        } catch (e: IllegalStateException) {//不是JSON对象
            if (isDebug) e.printStackTrace()
            return ErrorType.BackFormatError.buildResult(oriText = this, throwable = IllegalArgumentException("返回数据不是JSON对象", e))

        } catch (e: NumberFormatException) {
            if (isDebug) e.printStackTrace()
            return ErrorType.BackFormatError.buildResult(oriText = this, throwable = e)
        }

        if (response.code == 0) {
            try {
                // A JSON null data is treated the same as a missing one.
                val data = json["data"]?.takeIf { !it.isJsonNull } // 可能null或JsonPrimitive或JsonObject

                // data按字符串读取：基本类型取其值，其余取JSON文本
                val b: String? = when (data) {
                    // Example: "data":5 gives "5", while "data":{"url":"x"} gives its JSON text
                    // {"url":"x"}.
                    null -> null
                    is JsonPrimitive -> data.asString
                    else -> data.toString()
                }

                return ErrorType.SUCCESS.buildResult(b, this, extra = response.extra)

            } catch (e: JsonSyntaxException) {
                if (isDebug) e.printStackTrace()
                return ErrorType.ParseBackError.buildResult(oriText = this, throwable = e, extra = response.extra)
            } catch (e: IllegalStateException) {
                if (isDebug) e.printStackTrace()
                return ErrorType.ParseBackError.buildResult(oriText = this, throwable = IllegalArgumentException("data结构解析失败", e), extra = response.extra)
            }
        } else {
            // The interceptor is consulted only when isInterceptor is set; a non-null ErrorType it
            // returns replaces the default service error.
            if (isInterceptor) {
                HttpConfig.failInterceptorCall?.invoke(response)?.let {
                    return it.buildResult(oriText = this, extra = response.extra)
                }
            }
            // Code 10000 always uses the fixed support message; other codes use the server
            // message, falling back to the same text when it is null.
            return ErrorType.BackServiceError(response.code, if (response.code == 10000) "服务异常，请联系技术支持" else response.message ?: "服务异常，请联系技术支持").buildResult(oriText = this, extra = response.extra)
        }
    }

    private fun JsonObject.parseBaseResponse(): XBaseResponse {
        // Code stays -1 when it is missing or not a primitive, so such replies take the error
        // branch; a non-numeric code throws NumberFormatException from asInt, which the caller
        // catches.
        var code = -1
        get("code")?.takeIf { it.isJsonPrimitive }?.asInt?.let { code = it }

        val message = get("message")?.takeIf { it.isJsonPrimitive }?.asString
        val success = get("success")?.takeIf { it.isJsonPrimitive }?.asBoolean ?: false
        val extra = get("extra")?.takeIf { it.isJsonPrimitive }?.asString

        return XBaseResponse(message, code, null, success, extra)
    }

    private fun body(response: Response<*>): XResult<*> {
        val body = response.body() as? ResponseBody ?: return ErrorType.BackServiceError(response.code(), "响应体为空").buildResult()
        val inputStream = body.byteStream()
        val buffer = ByteArray(8192)
        val errorMsg = "服务数据返回异常"

        // With a target file, the whole body is written to disk before the status is checked, and
        // the file is deleted when the status is unsuccessful.
        filePath?.let {
            it.parentFile?.mkdirs() //创建父目录
            FileOutputStream(it).use { os ->
                var len: Int
                while (inputStream.read(buffer).also { len = it } != -1) {
                    os.write(buffer, 0, len)
                }
            }
            return if (response.isSuccessful) {
                ErrorType.SUCCESS.buildResult(it)
            } else {
                it.delete()
                ErrorType.BackServiceError(response.code(), response.message().ifEmpty { errorMsg }).buildResult()
            }
        }

        // contentLength can be -1 when the size is unknown; that passes this pre-check, and the
        // running total below then enforces the 31,457,280-byte (30 MiB) cap.
        val len = body.contentLength()
        return if (len > 30 * 1024 * 1024) {
            ErrorType.ERROR().buildResult(throwable = IllegalStateException("字节流过大"))
        } else {
            val outputStream = ByteArrayOutputStream()
            var read: Int = 0
            var totle: Long = 0
            while (inputStream.read(buffer).also { read = it } != -1) {
                totle += read
                // The cap is checked before each chunk is written, so the buffer never grows past
                // 30 MiB.
                if (totle > 30 * 1024 * 1024) return ErrorType.ERROR().buildResult(throwable = IllegalStateException("字节流过大"))
                outputStream.write(buffer, 0, read)
            }
            if (response.isSuccessful) {
                ErrorType.SUCCESS.buildResult(outputStream.toByteArray())
            } else {
                ErrorType.BackServiceError(response.code(), response.message().ifEmpty { errorMsg }).buildResult()
            }
        }
    }
}
