/*
 * Sends the account id with the old and new passwords as a JSON string through
 * appRepository.resetPwdNew, then turns whatever comes back into one XResult and posts it to
 * resetPwdState. A String reply goes through size checks and then JSON parsing, where code 0
 * yields success data and any other code becomes a service error, optionally replaced by the
 * global failure interceptor. A Retrofit Response is treated as a download and buffered in memory
 * or written to filePath. Each outcome, including exceptions, is posted exactly once, either at
 * the end or through one of the early returns.
 */
package com.tortalix.mmcp.module.login.model

import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSyntaxException
import com.tortalix.libbase.base.state.ErrorType
import com.tortalix.libbase.base.state.XResult
import com.tortalix.libbase.base.util.nullTOEmpty
import com.tortalix.libmmcpapi.api.HttpConfig
import com.tortalix.libmmcpapi.api.bean.XBaseResponse
import com.tortalix.libmmcpapi.api.util.isBigData
import com.tortalix.libmmcpapi.api.util.isMemoryOutBigData
import com.tortalix.libmmcpapi.api.util.libMMCPApiIsDebug
import com.tortalix.libmmcpapi.api.util.xbaseGson
import com.tortalix.libmmcpapi.api.viewmodel.IViewModel
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import com.google.gson.JsonParser
import kotlin.reflect.jvm.javaType
import kotlin.reflect.typeOf
import okhttp3.ResponseBody
import retrofit2.Response

/**
 * Sends the password change request and posts the parsed outcome to [LoginViewModel.resetPwdState].
 */
internal suspend fun LoginViewModel.resetPwdNewRequest(
      viewModel: IViewModel,
    // Whether a failed response is first handed to HttpConfig.failInterceptorCall
      isInterceptor: Boolean,
    // Target file for a downloaded body; null keeps the bytes in memory
      filePath: File?,
      // old password
      originLoginPassword: String?,
      // new password
      loginPassword: String?
) {
    // rs is typed Any? because the repository may hand back either a raw JSON string or a Retrofit
    // Response, and the branches below pick the handling by runtime type.
    val rs: Any? = try {
        // The body is built by hand, and a missing account falls back to whatever nullTOEmpty
        // gives, so the request is still sent.
        appRepository.resetPwdNew(JsonObject().let { gson ->
            gson.addProperty("accountId", nullTOEmpty(appRepository.account?.accountId))
            ;gson.addProperty("orignalLoginPassword", originLoginPassword)
            ;gson.addProperty("loginPassword", loginPassword)
            gson.toString()
        })
    } catch (e: Exception) {
        if (viewModel.isDebug()) {
            e.printStackTrace()
        }
        // The error is posted here, and the null result makes the next line return, so nothing is
        // posted a second time.
        resetPwdState.post(ErrorType.HttpError().buildResult(exception = e))
        null
    }
    // A null from the repository itself also ends here, with nothing posted.
    if (rs == null) return
    val result: XResult = if (rs is String) {
        val string: String = rs
         when {
            string.isBlank() -> ErrorType.BackFormatError.buildResult(
                rsString = string,
                exception = IllegalArgumentException("返回数据为空")
            )
           // The out-of-memory size check runs before the big-data check, so an oversized reply is
           // an error rather than a big-data success.
           isMemoryOutBigData(string) -> ErrorType.ERROR(
                message = "数据过大无法解析"
            ).buildResult(exception = IllegalStateException("服务端返回数据过大！"))
           // Big replies are not parsed: success carries no data, keeps the raw string and marks
           // extra with bigData true.
           isBigData(string) -> ErrorType.SUCCESS
                .buildResult(data = null, rsString = string, extra = """{"bigData":true}""")
            else -> run parse@{
                val debug = libMMCPApiIsDebug
                val resultObj: JsonObject
                val response: XBaseResponse
                try {
                    // Reads code, message, success and extra; data is parsed only on success
                    resultObj = JsonParser.parseString(string).asJsonObject
                    // A missing or non-primitive code becomes -1, which later lands in the
                    // service-error branch instead of success.
                    val code = (resultObj.get("code") as? JsonPrimitive)?.asInt ?: -1
                    val message = (resultObj.get("message") as? JsonPrimitive)?.asString
                    val success = (resultObj.get("success") as? JsonPrimitive)?.asBoolean ?: false
                    val extra = (resultObj.get("extra") as? JsonPrimitive)?.asString
                    response = XBaseResponse(message, code, null, success, extra)
                } catch (e: JsonSyntaxException) {
                    if (debug) {
                        e.printStackTrace()
                    }
                    return@parse ErrorType.BackFormatError.buildResult(
                        rsString = string,
                        exception = e
                    )
                } catch (e: IllegalStateException) {
                    if (debug) {
                        e.printStackTrace()
                    }
                    // asJsonObject throws IllegalStateException when the top-level JSON is an
                    // array or primitive, and this branch reports it as not being an object.
                    return@parse ErrorType.BackFormatError.buildResult(
                        rsString = string,
                        exception = IllegalArgumentException("返回数据不是JSON对象", e)
                     )
                } catch (e: NumberFormatException) {
                    if (debug) {
                        e.printStackTrace()
                    }
                    return@parse ErrorType.BackFormatError.buildResult(
                        rsString = string,
                        exception = e
                    )
                }
                // Only code 0 counts as success; the parsed success flag is stored in response but
                // not checked here.
                if (response.code == 0) {
                   try {
                        val dataElement = resultObj.get("data")?.takeIf { !it.isJsonNull }
                        // The type compared is String, so the first branch is the one taken. A
                        // primitive data such as "ok" yields ok without quotes, an object yields
                        // its JSON text, and a missing or JSON null data yields null.
                        val data: String? = when (String::class.java) {
                            String::class.java -> when (dataElement) {
                                null -> null
                                is JsonPrimitive -> dataElement.asString as String
                                else -> dataElement.toString() as String
                            }
                            List::class.java ->
                                xbaseGson.fromJson<Any?>(
                                    dataElement,
                                    typeOf<String>().javaType
                                ) as String
                            else -> xbaseGson.fromJson(
                                dataElement,
                                String::class.java
                            )
                        }
                        ErrorType.SUCCESS.buildResult(
                            data = data,
                            rsString = string,
                            extra = response.extra
                        )
                    } catch (e: JsonSyntaxException) {
                        if (debug) {
                            e.printStackTrace()
                        }
                        ErrorType.ParseBackError.buildResult(
                            rsString = string,
                            exception = e,
                            extra = response.extra
                        )
                    } catch (e: IllegalStateException) {
                        if (debug) {
                            e.printStackTrace()
                        }
                        ErrorType.ParseBackError.buildResult(
                            rsString = string,
                            exception = IllegalArgumentException("data结构解析失败", e),
                            extra = response.extra
                        )
                    }
                } else {
                    // A non-null result of the failure interceptor replaces the default service error
                    if (isInterceptor) run checkIn@{
                        // If no interceptor is set or it returns null, the elvis leaves checkIn
                        // and the default service error below is built.
                        val type = HttpConfig.failInterceptorCall?.invoke(response) ?: return@checkIn
                        return@parse type.buildResult(
                            rsString = string,
                            extra = response.extra
                        )
                    }
                    // Code 10000 always gets the fixed support message. Any other failing code
                    // uses the server message when present, so code 5 with message "x" gives
                    // BackServiceError(5, "x").
                    val msg = if (response.code != 10000) {
                        response.message ?: "服务异常，请联系技术支持"
                    } else {
                        "服务异常，请联系技术支持"
                    }
                    ErrorType.BackServiceError(response.code, msg)
                        .buildResult(rsString = string, extra = response.extra)
                }
            }
        }
    } else
    // 文件或字节流
    if (rs is Response<*>) {
        // 下载接口不支持失败拦截处理
        val response = rs.raw()
        // Retrofit leaves body() null on a non-2xx status, so the error body is read instead, and
        // the isSuccessful checks below turn it into a service error.
        val value = rs.body() ?: rs.errorBody()
        if (value is ResponseBody) {
            try {
                val responseBody = value
                // Each path out of this block yields a result that is posted at once, followed by
                // a return, so the shared post at the end is skipped.
                val bodyResult: XResult = run read@{
                    if (responseBody == null) {
                        return@read ErrorType.BackServiceError(response.code(), "响应体为空")
                            .buildResult()
                    }
                    val swap = responseBody.byteStream()
                    val buff = ByteArray(8192)
                    val msg = "服务数据返回异常"
                    var readLen: Int
                    if (filePath == null) {
                        // In-memory bodies are limited to 30 MB
                        if (responseBody.contentLength() > 31457280L) {
                            return@read ErrorType.ERROR()
                                .buildResult(exception = IllegalStateException("字节流过大"))
                        }
                        val fos = ByteArrayOutputStream()
                        var currentCount = 0L
                        readLen = swap.read(buff)
                        while (readLen != -1) {
                            currentCount += readLen
                            // The limit is checked before each write, so the buffer never holds
                            // more than 31457280 bytes. A 31457281-byte stream fails on its last
                            // chunk.
                            if (currentCount > 31457280L) {
                                return@read ErrorType.ERROR()
                                    .buildResult(exception = IllegalStateException("字节流过大"))
                            }
                            fos.write(buff, 0, readLen)
                            readLen = swap.read(buff)
                        }
                        // The whole body is read before the status is checked, so an error body is
                        // buffered and then discarded.
                        if (response.isSuccessful) {
                            ErrorType.SUCCESS.buildResult(data = fos.toByteArray())
                        } else {
                            ErrorType.BackServiceError(
                                response.code(),
                                response.message().takeUnless { it.isEmpty() } ?: msg
                            ).buildResult()
                        }
                    } else {
                        // The parent directories are created so that FileOutputStream does not
                        // fail for a new path. The use block closes the file even if reading
                        // throws.
                        filePath.parentFile?.mkdirs()
                        val fos = FileOutputStream(filePath)
                        fos.use {
                            readLen = swap.read(buff)
                            while (readLen != -1) {
                                it.write(buff, 0, readLen)
                                readLen = swap.read(buff)
                            }
                        }
                        if (response.isSuccessful) {
                            ErrorType.SUCCESS.buildResult(data = filePath)
                        } else {
                            // On a failed status the file already holds the error body, so it is
                            // deleted and only the error result is posted.
                            filePath.delete()
                            ErrorType.BackServiceError(
                                response.code(),
                                response.message().takeUnless { it.isEmpty() } ?: msg
                            ).buildResult()
                        }
                    }
                }
                resetPwdState.post(bodyResult)
                return
            } catch (e: Exception) {
                if (viewModel.isDebug()) {
                    e.printStackTrace()
                }
                // Read or write failures fall through to become result and are posted at the end.
                ErrorType.BackFormatError.buildResult(exception = e)
            } finally {
                // This runs on every exit from the try, including the early return after posting,
                // so the body stream is always closed.
                value.close()
            }
        } else {
            // A Response whose body is not a ResponseBody is reported as an unsupported return
            // type.
            ErrorType.ERROR()
                .buildResult(exception = IllegalArgumentException("定义返回数据类型不支持"))
        }
    } else {
        // 其他类型不支持
        ErrorType.ERROR()
            .buildResult(exception = IllegalArgumentException("定义返回数据类型不支持"))
    }
    // This post covers the parsed String results and the failures of the download branch.
    resetPwdState.post(result)
}
