/*
 * Fetches a hospital list from the repository and posts exactly one XResult to hospListState,
 * unless the repository returns null, in which case nothing is posted. The raw result is
 * dispatched by type: a String is parsed as JSON with code, message, success, extra and data
 * fields, while a Retrofit Response has its body streamed either to a file or into memory. Every
 * posted result first passes through finish, which refreshes hospList with hospital names when the
 * result is successful. Parse failures, oversized payloads, non-zero business codes and
 * unsupported result types are turned into error results.
 */
package com.tortalix.mmcp.module.home.model

import com.google.gson.JsonParser
import com.google.gson.JsonObject
import com.google.gson.JsonSyntaxException
import com.tortalix.libbase.base.state.ErrorType
import com.tortalix.libbase.base.state.XResult
import com.tortalix.libbase.base.state.isSuccessful
import com.tortalix.libmmcpapi.api.HttpConfig
import com.tortalix.libmmcpapi.api.bean.XBaseResponse
import com.tortalix.libmmcpapi.api.util.isBigData
import com.tortalix.libmmcpapi.api.util.isMemoryOutBigData
import com.tortalix.libmmcpapi.api.util.libMMCPApiIsDebug
import com.tortalix.libmmcpapi.api.util.xbaseGson
import com.tortalix.libmmcpapi.api.viewmodel.IViewModel
import com.tortalix.libmmcpcommon.bean.HospList
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import okhttp3.ResponseBody
import retrofit2.Response

suspend fun ExamineModel.fetchHospList(
    model: IViewModel, isInterceptor: Boolean, savePath: File?
) {

    // On any successful result, hospList is cleared first and refilled only if the data is a
    // HospList, so a saved File, raw bytes or the null big-data payload leave it empty. Failures
    // keep the previous names. The result is returned unchanged so callers can wrap and post it in
    // one expression.
    fun finish(result: XResult): XResult {
        if (result.isSuccessful) {
            hospList.clear()
            ((result as XResult.SUCCESS).data as? HospList)?.let { list ->
                list.list?.forEach {
                    hospList.add(it.hospName)
                }
            }
        }
        return result
    }

    // Size checks run before parsing, so oversized text never reaches JsonParser. A memory-out
    // size is an error, while plain big data is reported as success with null data and extra set
    // to {"bigData":true}.
    fun parseHospString(response: String?, isInterceptor: Boolean): XResult {
        if (response.isNullOrBlank()) return ErrorType.BackFormatError.buildResult(
            source = response, throwable = IllegalArgumentException("返回数据为空")
        )

        // --- 第1步：检测大文本 ---
        if (response.isMemoryOutBigData()) {
            return ErrorType.ERROR(message = "数据过大无法解析").buildResult(
                throwable = IllegalStateException("服务端返回数据过大！")
            )
        } else if (response.isBigData()) {
            return ErrorType.SUCCESS.buildResult(
                data = null, source = response, extra = """{"bigData":true}"""
            )
        }

        val apiDebug = libMMCPApiIsDebug
        // --- 第2步：解析外层结构 ---
        val root: JsonObject = try {
            // asJsonObject throws IllegalStateException when the top level is an array or a
            // primitive, and the second catch maps that to BackFormatError.
            JsonParser.parseString(response).asJsonObject
        } catch (t: JsonSyntaxException) {
            if (apiDebug) t.printStackTrace()
            return ErrorType.BackFormatError.buildResult(
                source = response, throwable = t
            )
        } catch (e: IllegalStateException) { // 不是 JSON 对象
            if (apiDebug) e.printStackTrace()
            return ErrorType.BackFormatError.buildResult(
                source = response, throwable = IllegalArgumentException("返回数据不是JSON对象", e)
            )
        } catch (e: NumberFormatException) {
            if (apiDebug) e.printStackTrace()
            return ErrorType.BackFormatError.buildResult(
                throwable = e, source = response
            )
        }
        // 提取基础字段
        val baseResponse = try {
            // Missing or non-primitive fields fall back: code becomes -1, success becomes false,
            // and message and extra become null. A non-numeric primitive such as "code":"abc"
            // throws NumberFormatException, which is caught below.
            val code = root.get("code")?.takeIf { it.isJsonPrimitive }?.asInt ?: -1
            val message = root.get("message")?.takeIf { it.isJsonPrimitive }?.asString
            val success = root.get("success")?.takeIf { it.isJsonPrimitive }?.asBoolean ?: false
            val extra = root.get("extra")?.takeIf { it.isJsonPrimitive }?.asString
            // The data slot is left null here; the payload is parsed separately and only when code
            // is 0.
            XBaseResponse<Any?>(message, code, null, success, extra)
        } catch (t: JsonSyntaxException) {
            if (apiDebug) t.printStackTrace()
            return ErrorType.BackFormatError.buildResult(
                source = response, throwable = t
            )
        } catch (e: IllegalStateException) {
            if (apiDebug) e.printStackTrace()
            return ErrorType.BackFormatError.buildResult(
                source = response, throwable = IllegalArgumentException("返回数据不是JSON对象", e)
            )
        } catch (e: NumberFormatException) {
            if (apiDebug) e.printStackTrace()
            return ErrorType.BackFormatError.buildResult(
                throwable = e, source = response
            )
        }
        // Only code 0 counts as success; the success flag read above is not consulted.
        if (baseResponse.code == 0) {
            return try {
                val data = xbaseGson.fromJson(root.get("data"), HospList::class.java)
                ErrorType.SUCCESS.buildResult(
                    data = data, source = response, extra = baseResponse.extra
                )
            } catch (t: JsonSyntaxException) {
                if (apiDebug) t.printStackTrace()
                ErrorType.ParseBackError.buildResult(
                    source = response, throwable = t, extra = baseResponse.extra
                )
            } catch (e: IllegalStateException) {
                if (apiDebug) e.printStackTrace()
                ErrorType.ParseBackError.buildResult(
                    source = response,
                    throwable = IllegalArgumentException("data结构解析失败", e),
                    extra = baseResponse.extra
                )
            }
        }
        // 业务错误，尝试拦截器
        if (isInterceptor) {
            // If the hook exists and returns non-null, its error type replaces the generic service
            // error; otherwise control falls through.
            HttpConfig.failInterceptorCall?.invoke(baseResponse)?.let {
                return it.buildResult(
                    source = response, extra = baseResponse.extra
                )
            }
        }
        // Code 10000 always gets the fixed support message and ignores the server message. Other
        // codes use the server message, or the same fallback when it is null.
        return ErrorType.BackServiceError(
            baseResponse.code, if (baseResponse.code == 10000) "服务异常，请联系技术支持"
            else baseResponse.message ?: "服务异常，请联系技术支持"
        ).buildResult(source = response, extra = baseResponse.extra)
    }

    fun Response<*>.readHospBody(
        responseBody: ResponseBody?, savePath: File?
    ): XResult {
        // A missing body becomes a service error carrying the HTTP status code.
        val body = responseBody ?: return finish(
            ErrorType.BackServiceError(this.code(), "响应体为空").buildResult()
        )
        val inputStream = body.byteStream()
        val buffer = ByteArray(8 * 1024)
        return if (savePath != null) {
            savePath.parentFile?.mkdirs()
            // The body is written to the file before the HTTP status is checked, so an error body
            // is saved first and deleted afterwards.
            FileOutputStream(savePath).use { fos ->
                do {
                    val len = inputStream.read(buffer)
                    if (len == -1) break
                    fos.write(buffer, 0, len)
                } while (true)
            }
            // Here isSuccessful is the Response's own 2xx check, because the receiver is the
            // Response.
            if (isSuccessful) {
                finish(ErrorType.SUCCESS.buildResult(data = savePath))
            } else {
                savePath.delete()
                finish(
                    ErrorType.BackServiceError(this.code(), this.message()
                        .takeIf { it.isNotEmpty() } ?: "服务数据返回异常")
                        .buildResult()
                )
            }
        } else {
            // 内存读取，限制大小
            if (body.contentLength() > 30 * 1024 * 1024) {
                // contentLength is -1 when unknown, so this pre-check only rejects declared sizes
                // above 30 MiB (31,457,280 bytes). The running total below catches undeclared
                // ones.
                return finish(
                    ErrorType.ERROR().buildResult(
                        throwable = IllegalStateException("字节流过大")
                    )
                )
            }
            val baos = ByteArrayOutputStream()
            var total: Long = 0
            do {
                val len = inputStream.read(buffer)
                if (len == -1) break
                total += len
                // The limit is checked after each chunk is counted but before it is buffered, so a
                // 31,457,281-byte stream fails as soon as the total crosses the limit.
                if (total > 30 * 1024 * 1024) return finish(
                    ErrorType.ERROR().buildResult(
                        throwable = IllegalStateException("字节流过大")
                    )
                )
                baos.write(buffer, 0, len)
            } while (true)
            if (isSuccessful) {
                // Success data is the whole byte array, and finish then leaves hospList empty
                // because that data is not a HospList.
                finish(ErrorType.SUCCESS.buildResult(data = baos.toByteArray()))
            } else {
                finish(
                    ErrorType.BackServiceError(this.code(), this.message()
                        .takeIf { it.isNotEmpty() } ?: "服务数据返回异常").buildResult()
                )
            }
        }
    }

    //////////////// 下面开始实质性内容 ///////////////////
    val value: XResult
    val result = try {
        // An exception here is posted as HttpError and ends the function immediately.
        repository.hospQuery()
    } catch (e: Exception) {
        if (model.isDebug()) e.printStackTrace()
        hospListState.post(finish(ErrorType.HttpError().buildResult(throwable = e)))
        return
    }
    // A null result returns without posting, so hospListState keeps its last value.
    if (result == null) return
    when (result) {
        is String -> {
            value = finish(parseHospString(result, isInterceptor))
        }

        is Response<*> -> {
            // The error body is used when body is null, so non-2xx responses are still read, and
            // readHospBody's status check decides the result.
            val responseBody = result.body() ?: result.errorBody()
            if (responseBody is ResponseBody) {
                try {
                    // use closes the body after reading. readHospBody has already applied finish,
                    // so its result is posted directly, and return skips the final post.
                    hospListState.post(responseBody.use { result.readHospBody(it, savePath) })
                    return
                } catch (e: Exception) {
                    if (model.isDebug()) e.printStackTrace()
                    // Any exception while reading, such as an I/O or file error, becomes
                    // BackFormatError.
                    value = finish(ErrorType.BackFormatError.buildResult(throwable = e))
                }
            } else {
                value = finish(
                    ErrorType.ERROR().buildResult(
                        throwable = IllegalArgumentException("定义返回数据类型不支持")
                    )
                )
            }
        }

        else -> {
            value = finish(
                ErrorType.ERROR().buildResult(
                    throwable = IllegalArgumentException("定义返回数据类型不支持")
                )
            )
        }
    }
    // This single post serves the String, failed-read and unsupported-type branches; value is
    // assigned in each of them because every other path returns earlier.
    hospListState.post(value)

}
