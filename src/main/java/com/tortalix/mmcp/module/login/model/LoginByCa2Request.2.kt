/*
 * Performs the CA2 login request and turns its reply into a state posted to calogin2State.
 * loginByCa2Request sends empNo as a JSON body through appRepository.calogin2. A String reply is
 * parsed directly, while a Retrofit Response goes through handleRetrofitResponse, which reads the
 * body into memory or into the given file before parsing the text. Parsing reads code, message and
 * extra from the JSON object: code 0 yields a CA2Bean from "data", and any other code goes to the
 * optional fail interceptor or becomes BackServiceError. postCa2Result posts every outcome,
 * including request failures.
 */
package com.tortalix.mmcp.module.login.model

import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import com.google.gson.JsonPrimitive
import com.tortalix.libbase.base.state.ErrorType
import com.tortalix.libbase.base.state.XResult
import com.tortalix.libbase.base.util.toJson
import com.tortalix.libmmcpapi.api.HttpConfig
import com.tortalix.libmmcpapi.api.bean.XBaseResponse
import com.tortalix.libmmcpapi.api.util.isBigData
import com.tortalix.libmmcpapi.api.util.isMemoryOutBigData
import com.tortalix.libmmcpapi.api.util.libMMCPApiIsDebug
import com.tortalix.libmmcpapi.api.util.xbaseGson
import com.tortalix.libmmcpapi.api.viewmodel.IViewModel
import com.tortalix.libmmcpcommon.bean.CA2Bean
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import com.google.gson.JsonParser
import kotlin.reflect.jvm.javaType
import kotlin.reflect.typeOf
import okhttp3.ResponseBody
import retrofit2.Response

internal suspend fun LoginViewModel.loginByCa2Request(
    model: IViewModel,
    isInterceptor: Boolean,
    file: File?,
    empNo: String
) {
    // A thrown request error is posted here and turns into null, so the dispatch below is skipped
    // and nothing is posted twice.
    val callRetrofit = try {
        appRepository.calogin2(mapOf("empNo" to empNo).toJson())
    } catch (e: Exception) {
        if (model.isDebug()) e.printStackTrace()
        postCa2Result(ErrorType.HttpError().buildResult(error = e))
        null
    }

    // The repository result is matched on its runtime type, so any type other than String or
    // Response is posted as an unsupported-type error.
    callRetrofit?.let { result ->
        when (result) {
            is String -> postCa2Result(result.parseCA2String(isInterceptor))
            is Response<*> -> handleRetrofitResponse(model, result, file, isInterceptor)
            else -> postCa2Result(ErrorType.ERROR().buildResult(error = IllegalArgumentException("定义返回数据类型不支持")))
        }
    }
}

//数据分发至calogin2State
fun LoginViewModel.postCa2Result(resultState: XResult) {
    // A SUCCESS state with null data recurses once with a ParseBackError, so
    // calogin2State.postSuccess only ever receives a non-null value.
    when (resultState) {
        is XResult.FAIL -> calogin2State.postFail(resultState)
        is XResult.SUCCESS -> {
            //data为null时按解析异常分发
            val resultData = resultState.data
                ?: return postCa2Result(ErrorType.ParseBackError.buildResult(error = IllegalStateException("返回数据为空")))
            calogin2State.postSuccess(resultData as CA2Bean)
        }
    }
}

/**
 * 接口服务返回基类字符串的解析
 *
 * @param isInterceptor 是否调用失败拦截器，拦截器返回非空ErrorType时以其作为错误状态
 * @return 解析接口服务返回得到的XResult
 *
 * XResult.SUCCESS中data为解析出的CA2Bean
 * XResult.FAIL中ErrorType可能出现的类型，[ErrorType.ERROR]数据过大，
 * [ErrorType.BackFormatError]JSON格式异常,[ErrorType.ParseBackError]data解析异常,[ErrorType.BackServiceError]服务返回错误，
 * 以及拦截器返回的类型
 */
private fun String.parseCA2String(isInterceptor: Boolean): XResult {
    // The checks run in order: blank, too large to hold in memory, then big data. The big-data
    // result carries null data, so postCa2Result reposts it as ParseBackError.
    if (isBlank()) return ErrorType.BackFormatError.buildResult(error = IllegalArgumentException("返回数据为空"), srcData = this)
    if (isMemoryOutBigData(this)) return ErrorType.ERROR(msg = "数据过大无法解析").buildResult(error = IllegalStateException("服务端返回数据过大！"))
    if (isBigData(this)) return ErrorType.SUCCESS.buildResult(data = null, srcData = this, extra = "{\"bigData\":true}")

    val isDebug = libMMCPApiIsDebug
    val jsonObject: JsonObject
    val response: XBaseResponse
    try {
        // Input such as "[1]" makes asJsonObject throw IllegalStateException, caught below as "not
        // a JSON object". {"code":"abc"} makes asInt throw NumberFormatException.
        jsonObject = JsonParser.parseString(this).asJsonObject
        // 字段缺失或不是基本类型时使用默认值
        val code = jsonObject.get("code")?.takeIf { it.isJsonPrimitive }?.asInt ?: -1
        val message = jsonObject.get("message")?.takeIf { it.isJsonPrimitive }?.asString
        val success = jsonObject.get("success")?.takeIf { it.isJsonPrimitive }?.asBoolean ?: false
        val extra = jsonObject.get("extra")?.takeIf { it.isJsonPrimitive }?.asString
        response = XBaseResponse(message, code, null, success, extra)
    } catch (e: JsonParseException) {
        if (isDebug) e.printStackTrace()
        return ErrorType.BackFormatError.buildResult(srcData = this, error = e)
    } catch (e: IllegalStateException) {
        if (isDebug) e.printStackTrace()
        return ErrorType.BackFormatError.buildResult(srcData = this, error = IllegalArgumentException("返回数据不是JSON对象", e))
    } catch (e: NumberFormatException) {
        if (isDebug) e.printStackTrace()
        return ErrorType.BackFormatError.buildResult(srcData = this, error = e)
    }

    // Only code 0 counts as success; the parsed success flag is not consulted, and a missing code
    // becomes -1 and fails.
    if (response.code == 0) {
        return try {
            val dataElement = jsonObject.get("data")
            val dataClass: Class<*> = CA2Bean::class.java
            // Because dataClass is CA2Bean, the last branch applies: Gson maps the "data" element
            // to CA2Bean, and a missing "data" element gives null data.
            val data: Any? = when {
                dataClass == String::class.java -> when (dataElement) {
                    null -> null
                    is JsonPrimitive -> dataElement.asString as CA2Bean
                    else -> dataElement.toString() as CA2Bean
                }
                dataClass == List::class.java -> xbaseGson.fromJson<Any>(
                    dataElement,
                    typeOf<CA2Bean>().javaType
                ) as CA2Bean
                else -> xbaseGson.fromJson(dataElement, CA2Bean::class.java)
            }
            ErrorType.SUCCESS.buildResult(data = data, srcData = this, extra = response.extra)
        } catch (e: JsonParseException) {
            if (isDebug) e.printStackTrace()
            ErrorType.ParseBackError.buildResult(srcData = this, error = e, extra = response.extra)
        } catch (e: IllegalStateException) {
            if (isDebug) e.printStackTrace()
            ErrorType.ParseBackError.buildResult(
                srcData = this,
                error = IllegalArgumentException("data结构解析失败", e),
                extra = response.extra
            )
        }
    }

    // The interceptor is only reached for non-zero codes, and it replaces the default error only
    // when it returns a non-null ErrorType.
    if (isInterceptor) {
        val type = HttpConfig.failInterceptorCall?.invoke(response)
        if (type != null) {
            return type.buildResult(srcData = this, extra = response.extra)
        }
    }
    val code = response.code
    var errorMsg = "服务异常，请联系技术支持"
    // 10000 时固定使用默认提示
    if (response.code != 10000) {
        // A null message keeps the default text. For example, code 5 with message "x" produces
        // BackServiceError(5, "x").
        response.message?.let { errorMsg = it }
    }
    return ErrorType.BackServiceError(code, errorMsg).buildResult(srcData = this, extra = response.extra)
}

/**
 * 处理Retrofit响应体，写入文件或读取为字节数组，并分发结果
 * @param response Retrofit[Response]
 * @param file 文件保存的路径
 */
private fun LoginViewModel.handleRetrofitResponse(
    model: IViewModel,
    response: Response<*>,
    file: File?,
    isInterceptor: Boolean
) {
    // The success body is used when present, otherwise the error body. If neither is a
    // ResponseBody, the unsupported-type error is posted.
    val body = (response.body() ?: response.errorBody()) as? ResponseBody
        ?: return postCa2Result(ErrorType.ERROR().buildResult(error = IllegalArgumentException("定义返回数据类型不支持")))

    // Any exception from reading, writing or parsing is posted as BackFormatError, and finally
    // closes the body on every path.
    try {
        postCa2Result(response.readResponseBody(body, file, isInterceptor))
    } catch (e: Exception) {
        if (model.isDebug()) e.printStackTrace()
        postCa2Result(ErrorType.BackFormatError.buildResult(error = e))
    } finally {
        body.close()
    }
}

/**
 * 读取 ResponseBody 数据（文件流或字节流）
 */
private fun Response<*>.readResponseBody(body: ResponseBody?, file: File?, isInterceptor: Boolean): XResult {
    // 空 body 保护
    val videoBody = body ?: return ErrorType.BackServiceError(code(), "响应体为空").buildResult()

    // Both modes copy the stream in 8192-byte chunks through the same buffer.
    val inputStream = videoBody.byteStream()
    val bufferSize = 8192
    val buffer = ByteArray(bufferSize)
    var bytesRead: Int

    val defaultErrorMsg = "服务数据返回异常"

    if (file == null) {
        // 字节数组模式（大小限制在30M）
        val fileLimit = 30L * 1024 * 1024
        // 提前检查字节流大小，避免下载大文件
        if (body.contentLength() > fileLimit) {
            // The limit is 31,457,280 bytes. A contentLength of -1 (unknown length) passes this
            // early check, so the running total below enforces the limit.
            return ErrorType.ERROR().buildResult(error = IllegalStateException("字节流过大"))
        }

        var totalBytesRead = 0L
        val outputStream = ByteArrayOutputStream()
        while (inputStream.read(buffer).also { bytesRead = it } != -1) {
            totalBytesRead += bytesRead
            // 下载中实时检查大小，防止超过限制
            if (totalBytesRead > fileLimit) {
                // For example, if a body of unknown length reaches 31,457,281 bytes, it stops here
                // before that chunk is kept.
                return ErrorType.ERROR().buildResult(error = IllegalStateException("字节流过大"))
            }
            outputStream.write(buffer, 0, bytesRead)
        }
        // The body is read even for HTTP errors but is then discarded. The error uses the status
        // code and status message, with defaultErrorMsg when the message is empty.
        return if (isSuccessful) {
            String(outputStream.toByteArray(), Charsets.UTF_8).parseCA2String(isInterceptor)
        } else {
            val errorMsg = message().ifEmpty { defaultErrorMsg }
            ErrorType.BackServiceError(code(), errorMsg).buildResult()
        }
    } else {

        // File mode has no size limit. The file is created or overwritten with the full body, then
        // read back whole as UTF-8 text for parsing.
        file.parentFile?.mkdirs()
        FileOutputStream(file).use { output ->
            while (inputStream.read(buffer).also { bytesRead = it } != -1) {
                output.write(buffer, 0, bytesRead)
            }
        }
        return if (isSuccessful) {
            file.readText(Charsets.UTF_8).parseCA2String(isInterceptor)
        } else {
            // On an HTTP error, the downloaded file is deleted so that no error body is left at
            // the target path.
            file.delete()
            val errorMsg = message().ifEmpty { defaultErrorMsg }
            ErrorType.BackServiceError(code(), errorMsg).buildResult()
        }
    }
}
