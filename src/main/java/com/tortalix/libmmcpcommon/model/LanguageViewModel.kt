/*
 * Loads the language list from the repository and reports the outcome on languageItemsState.
 * loadLanguageItems branches on the runtime type of what the repository returns. A String passes
 * emptiness and size checks and then goes to parseJsonBody, which reads the
 * code/message/success/extra envelope and decodes data into a List<LanguageItemDTO>. A retrofit
 * Response with a ResponseBody is streamed either into memory, under a size cap, or into the given
 * file. Every path that sets state goes through finish, which posts success only for a non-empty
 * list and posts the failure text otherwise.
 */
package com.tortalix.libmmcpcommon.model

import com.google.gson.JsonParseException
import com.google.gson.JsonPrimitive
import com.tortalix.libbase.base.state.ErrorType
import com.tortalix.libbase.base.state.UiState
import com.tortalix.libbase.base.state.XResult
import com.tortalix.libmmcpapi.api.HttpConfig
import com.tortalix.libmmcpapi.api.bean.XBaseResponse
import com.tortalix.libmmcpapi.api.util.isBigData
import com.tortalix.libmmcpapi.api.util.isMemoryOutBigData
import com.tortalix.libmmcpapi.api.util.libMMCPApiIsDebug
import com.tortalix.libmmcpapi.api.util.xbaseGson
import com.tortalix.libmmcpapi.api.viewmodel.IViewModel
import com.tortalix.libmmcpcommon.bean.LanguageItemDTO
import com.tortalix.libmmcpcommon.repository.AppRepository
import java.io.ByteArrayOutputStream
import java.io.File
import kotlin.reflect.jvm.javaType
import kotlin.reflect.typeOf
import okhttp3.ResponseBody
import retrofit2.Response
import com.google.gson.JsonParser

/** 语言选择器 ViewModel，负责查询语言列表。 */
class LanguageViewModel : IViewModel() {

    /** 语言列表数据来源。 */
    val repository = AppRepository()

    /** 语言列表请求状态。 */
    val languageItemsState: UiState<List<LanguageItemDTO>> = UiState()

    /**
     * 加载语言列表，可选写入本地文件。
     *
     * @param model 当前 ViewModel（调用方传入，用于判定调试模式）
     * @param isInterceptor 是否启用业务拦截器
     * @param file 本地缓存文件；为 null 时仅在内存中返回
     */
    suspend fun loadLanguageItems(model: IViewModel, isInterceptor: Boolean, file: File?) {
        // Any exception thrown by the repository call becomes an HttpError result, and the method
        // returns without inspecting anything further.
        val result = try {
            repository.queryLanguageItems()
        } catch (e: Exception) {
            if (model.isDebug()) e.printStackTrace()
            finish(ErrorType.HttpError().buildResult(e = e))
            return
        }
        // A null result returns without posting anything, so languageItemsState keeps its previous
        // value.
        if (result == null) {
            return
        }
        when (result) {
            is String -> {
                when {
                    result.isBlank() -> finish(
                        ErrorType.BackFormatError.buildResult(
                            back = result,
                            e = IllegalArgumentException("返回数据为空")
                        )
                    )

                    // This check runs before isBigData, so a string that matches both ends as an
                    // error rather than as a success.
                    result.isMemoryOutBigData() -> finish(
                        ErrorType.ERROR(message = "数据过大无法解析")
                            .buildResult(e = IllegalStateException("服务端返回数据过大！"))
                    )

                    // This success carries no list, so finish still posts the failure message for
                    // it.
                    result.isBigData() -> finish(
                        ErrorType.SUCCESS.buildResult(back = result, extra = "{\"bigData\":true}")
                    )

                    else -> finish(parseJsonBody(result, isInterceptor))
                }
            }

            is Response<*> -> {
                // The body is read once into originalType so that the finally block can close the
                // same instance on every exit, including the early returns inside the try.
                val originalType = result.body()
                if (originalType is ResponseBody) {
                    try {
                        val body = result.body() as ResponseBody? ?: run {
                            finish(ErrorType.BackServiceError(result.code(), "响应体为空").buildResult())
                            return
                        }
                        val inputStream = body.byteStream()
                        // The 8 KB buffer is shared by both copy loops below.
                        val buffer = ByteArray(8 * 1024)
                        val defaultMessage = "服务数据返回异常"
                        if (file == null) {
                            // contentLength can be -1 when the size is unknown, so this only
                            // rejects sizes the server declares. The loop below enforces the same
                            // cap on bytes actually read: with a 30 MB cap, the read that brings
                            // the total to 31457281 bytes stops the copy.
                            if (body.contentLength() > MAX_DOWNLOAD_SIZE_BYTES) {
                                finish(ErrorType.ERROR().buildResult(e = IllegalStateException("字节流过大")))
                                return
                            }
                            val output = ByteArrayOutputStream()
                            var total = 0L
                            while (true) {
                                val length = inputStream.read(buffer)
                                if (length == -1) {
                                    break
                                }
                                total += length
                                if (total > MAX_DOWNLOAD_SIZE_BYTES) {
                                    finish(ErrorType.ERROR().buildResult(e = IllegalStateException("字节流过大")))
                                    return
                                }
                                output.write(buffer, 0, length)
                            }
                            // The status is checked only after the body has been fully read, so
                            // error responses are drained too. A byte-array payload is not a list,
                            // so finish posts failure even on this success branch.
                            if (result.isSuccessful) {
                                finish(ErrorType.SUCCESS.buildResult(data = output.toByteArray()))
                            } else {
                                val serviceMessage = result.message().ifEmpty { defaultMessage }
                                finish(
                                    ErrorType.BackServiceError(
                                        result.code(),
                                        serviceMessage
                                    ).buildResult()
                                )
                            }
                        } else {
                            // Unlike the in-memory path, writing to a file applies no size cap.
                            // Missing parent directories are created first so that outputStream
                            // can open the file.
                            file.parentFile?.mkdirs()
                            file.outputStream().use { output ->
                                while (true) {
                                    val length = inputStream.read(buffer)
                                    if (length == -1) {
                                        break
                                    }
                                    output.write(buffer, 0, length)
                                }
                            }
                            if (result.isSuccessful) {
                                finish(ErrorType.SUCCESS.buildResult(data = file))
                            } else {
                                // On a non-success status, the downloaded error body is deleted so
                                // that it is not left in place of the file.
                                file.delete()
                                val serviceMessage = result.message().ifEmpty { defaultMessage }
                                finish(
                                    ErrorType.BackServiceError(
                                        result.code(),
                                        serviceMessage
                                    ).buildResult()
                                )
                            }
                        }
                    } catch (e: Exception) {
                        // Read or write failures on either path, including I/O errors, are
                        // reported as a format error rather than as an HTTP error.
                        if (model.isDebug()) e.printStackTrace()
                        finish(ErrorType.BackFormatError.buildResult(e = e))
                    } finally {
                        originalType.close()
                    }
                } else {
                    // This is reached when the Response body was deserialized into some type other
                    // than ResponseBody.
                    finish(
                        ErrorType.ERROR().buildResult(
                            e = IllegalArgumentException(
                                "定义返回数据类型不支持"
                            )
                        )
                    )
                }
            }

            else -> {
                finish(
                    ErrorType.ERROR().buildResult(
                        e = IllegalArgumentException(
                            "定义返回数据类型不支持"
                        )
                    )
                )
            }
        }
    }

    /** 根据 [result] 推送成功或失败状态。 */
    @Suppress("UNCHECKED_CAST")
    private fun finish(result: XResult) {
        when (result) {
            is XResult.SUCCESS -> {
                // Because of type erasure, as? only checks that the value is a List; the element
                // type is not verified. Any non-list data, such as a ByteArray, a File or null,
                // ends in the failure branch.
                val data = result.data as? List<LanguageItemDTO>
                if (data.isNullOrEmpty()) {
                    languageItemsState.postFail("获取语言列表失败")
                } else {
                    languageItemsState.postSuccess(data)
                }
            }

            is XResult.FAIL -> languageItemsState.postFail("获取语言列表失败")
        }
    }

    /** 解析接口返回的 JSON 字符串，转换为 [LanguageItemDTO] 列表。 */
    @Suppress("UNCHECKED_CAST", "CAST_NEVER_SUCCEEDS", "KotlinConstantConditions")
    private fun parseJsonBody(result: String, isInterceptor: Boolean): XResult {
        // The flag is read once, so all catch branches below log consistently.
        val debug = libMMCPApiIsDebug
        val jsonObject = try {
            // asJsonObject throws IllegalStateException when the text is a JSON array or
            // primitive; that case is wrapped below with a clearer message.
            JsonParser.parseString(result).asJsonObject
        } catch (t: JsonParseException) {
            if (debug) t.printStackTrace()
            return ErrorType.BackFormatError.buildResult(back = result, e = t)
        } catch (s: IllegalStateException) {
            if (debug) s.printStackTrace()
            return ErrorType.BackFormatError.buildResult(
                back = result,
                e = IllegalArgumentException("返回数据不是JSON对象", s)
            )
        } catch (e: NumberFormatException) {
            if (debug) e.printStackTrace()
            return ErrorType.BackFormatError.buildResult(back = result, e = e)
        }
        // Missing or non-primitive envelope fields fall back to defaults: code -1, success false,
        // and a null message and extra.
        val dataCode = jsonObject.get("code")?.takeIf { it.isJsonPrimitive }?.asInt ?: -1
        val dataMessage = jsonObject.get("message")?.takeIf { it.isJsonPrimitive }?.asString
        val success = jsonObject.get("success")?.takeIf { it.isJsonPrimitive }?.asBoolean ?: false
        val extra = jsonObject.get("extra")?.takeIf { it.isJsonPrimitive }?.asString
        val xBaseResponse = XBaseResponse<List<LanguageItemDTO>>(
            message = dataMessage,
            code = dataCode,
            data = null,
            success = success,
            extra = extra
        )
        // Only code 0 is treated as success; the success flag is copied into xBaseResponse but
        // never consulted here.
        if (xBaseResponse.code == 0) {
            return try {
                val dataElement = jsonObject.get("data")
                // 按目标类型解析 data 字段
                val data: Any? = if (List::class == String::class) {
                    when (dataElement) {
                        null -> null
                        is JsonPrimitive -> dataElement.asString as List<LanguageItemDTO>
                        else -> dataElement.toString() as List<LanguageItemDTO>
                    }
                } else if (List::class == List::class) {
                    // A missing data field decodes to null, which finish then reports as a
                    // failure.
                    xbaseGson.fromJson<Any>(
                        dataElement,
                        typeOf<List<LanguageItemDTO>>().javaType
                    ) as List<LanguageItemDTO>?
                } else {
                    xbaseGson.fromJson(dataElement, List::class.java)
                }
                ErrorType.SUCCESS.buildResult(data = data, back = result, extra = xBaseResponse.extra)
            } catch (t: JsonParseException) {
                if (debug) t.printStackTrace()
                ErrorType.ParseBackError.buildResult(
                    back = result,
                    e = t,
                    extra = xBaseResponse.extra
                )
            } catch (s: IllegalStateException) {
                if (debug) s.printStackTrace()
                ErrorType.ParseBackError.buildResult(
                    back = result,
                    e = IllegalArgumentException("data结构解析失败", s),
                    extra = xBaseResponse.extra
                )
            }
        }
        // The configured interceptor may map the envelope to its own ErrorType. When it returns
        // null, or isInterceptor is false, the default service error below is used.
        if (isInterceptor) {
            HttpConfig.failInterceptorCall?.invoke(xBaseResponse)?.let {
                return it.buildResult(back = result, extra = xBaseResponse.extra)
            }
        }
        // 错误码 10000 时不展示服务端消息，统一使用默认提示
        val serviceMessage = if (xBaseResponse.code != 10000) {
            xBaseResponse.message ?: "服务异常，请联系技术支持"
        } else {
            "服务异常，请联系技术支持"
        }
        // Every non-zero code ends here. For example, code 10000 with the message "x" yields
        // BackServiceError(10000, "服务异常，请联系技术支持").
        return ErrorType.BackServiceError(
            xBaseResponse.code,
            serviceMessage
        ).buildResult(back = result, extra = xBaseResponse.extra)
    }

    /**
     * 31457280 is 30 × 1024 × 1024. The cap applies only to the in-memory download path.
     */
    private companion object {
        /** 内存中接收字节流的上限（30 MB）。 */
        const val MAX_DOWNLOAD_SIZE_BYTES = 31457280L
    }

}
