/*
 * Requests a CA auth code for the login view model's msspId and turns the reply into either a
 * failure posted on baseInfoState or a certificate request to the CA provider. run sends the
 * request and passes any reply to handleResponse, which sorts it by runtime type. A Retrofit
 * Response is read into memory or written to filePath and parsed; a plain String is screened for
 * size and parsed. Every path ends in reportResult, which calls requestCert with the data on
 * success and posts the failure otherwise.
 */
package com.tortalix.mmcp.module.login.model

import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSyntaxException
import com.tortalix.libbase.base.state.ErrorType
import com.tortalix.libbase.base.state.XResult
import com.tortalix.libbase.base.util.getStringOrNull
import com.tortalix.libbase.base.util.nullTOEmpty
import com.tortalix.libbase.base.util.toJson
import com.tortalix.libbase.base.util.toJsonObject
import com.tortalix.libca.CAManager
import com.tortalix.libmmcpapi.api.HttpConfig
import com.tortalix.libmmcpapi.api.bean.XBaseResponse
import com.tortalix.libmmcpapi.api.util.isBigData
import com.tortalix.libmmcpapi.api.util.isMemoryOutBigData
import com.tortalix.libmmcpapi.api.util.libMMCPApiIsDebug
import com.tortalix.libmmcpapi.api.viewmodel.IViewModel
import com.google.gson.JsonParser

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream

import okhttp3.ResponseBody

import retrofit2.Response

//authCode请求定制化处理
class CaAuthCodeRequest(
    private val model: IViewModel,
    private val isInterceptor: Boolean,
    private val filePath: File?,
    private val loginViewModel: LoginViewModel
) {
    /**
     * Errors thrown by the call itself are reported as HttpError and stop here, because the null
     * response skips handleResponse.
     */
    suspend fun run() {
        val response = try {
            // The msspId is sent as an empty string when msspIdBean or its id is null, rather than
            // omitting the key.
            val reqBody = mapOf(
                "msspId" to loginViewModel.msspIdBean?.msspId.nullTOEmpty(),
                "manufacturer" to "2"
            )
            loginViewModel.appRepository.caAuthCodeQuery(reqBody.toJson())
        } catch (cause: Exception) {
            if (model.isDebug) cause.printStackTrace()
            reportResult(
                ErrorType.HttpError().buildResult<String>(
                    exception = cause
                )
            )
            null
        }
        response?.let(this::handleResponse)
    }

    /**
     * 统一在此处对服务数据做切面处理
     * 返回处理固定为String、byte[]、File
     */
    private fun handleResponse(response: Any) = when (response) {
        is Response<*> -> handleRetrofit(response)
        is String -> handleString(response)
        else -> reportResult(
            ErrorType.ERROR().buildResult<String>(
                exception = IllegalArgumentException("定义返回数据类型不支持")
            )
        )
    }

    private fun handleString(response: String) {
        val result = when {
            // Blank is checked first so that the size checks and parsing only ever see non-empty
            // text.
            response.isBlank() -> ErrorType.BackFormatError.buildResult<String>(
                origin = response,
                exception = IllegalArgumentException("返回数据为空")
            )

            // A reply too large to parse at all fails, while one that is only big succeeds below
            // without parsing; data is null and the extra carries the bigData flag.
            response.isMemoryOutBigData() -> ErrorType.ERROR(msg = "数据过大无法解析").buildResult<String>(
                exception = IllegalStateException("服务端返回数据过大！")
            )

            response.isBigData() -> ErrorType.SUCCESS.buildResult(
                data = null,
                origin = response,
                extra = "{\"bigData\":true}"
            )

            else -> parseResponse(response)
        }
        // The branches are cast to the String result type that reportResult accepts.
        reportResult(result as XResult<String>)
    }

    /**
     * Parsing runs in two stages: the envelope fields first, then data only when code is 0, so
     * each stage maps its errors to a different ErrorType.
     */
    private fun parseResponse(response: String): XResult<String> {
        val isDebug = libMMCPApiIsDebug
        val (rootJson, baseResponse) = try {
            val json = JsonParser.parseString(response).asJsonObject
            // Each field is read only if it is a JSON primitive, so a missing or nested field
            // falls back to null, -1 or false instead of throwing.
            json to XBaseResponse(
                message = json.get("message")?.takeIf { it.isJsonPrimitive }?.asString,
                code = json.get("code")?.takeIf { it.isJsonPrimitive }?.asInt ?: -1,
                data = null,
                success = json.get("success")?.takeIf { it.isJsonPrimitive }?.asBoolean ?: false,
                extra = json.get("extra")?.takeIf { it.isJsonPrimitive }?.asString
            )
        } catch (cause: JsonSyntaxException) {
            if (isDebug) cause.printStackTrace()
            //JSON语法错误
            return ErrorType.BackFormatError.buildResult<String>(
                origin = response,
                exception = cause
            )
        } catch (cause: IllegalStateException) {
            if (isDebug) cause.printStackTrace()
            //形式：非Json对象
            return ErrorType.BackFormatError.buildResult<String>(
                origin = response,
                exception = IllegalArgumentException("返回数据不是JSON对象", cause)
            )
        } catch (cause: NumberFormatException) {
            //JsonPrimitive解析问题
            if (isDebug) cause.printStackTrace()
            return ErrorType.BackFormatError.buildResult<String>(
                origin = response,
                exception = cause
            )
        }
        //JSON字段匹配成功则执行逻辑业务判断
        return if (baseResponse.code == 0) try {
            ErrorType.SUCCESS.buildResult(
                data = parseData(rootJson.get("data")?.takeIf { !it.isJsonNull }),
                origin = response,
                extra = baseResponse.extra
            )
        } catch (cause: JsonSyntaxException) {
            if (isDebug) cause.printStackTrace()
            //返回数据code为0时data字段解析格式出问题
            ErrorType.ParseBackError.buildResult<String>(
                origin = response,
                exception = cause,
                extra = baseResponse.extra
            )
        } catch (cause: IllegalStateException) {
            if (isDebug) cause.printStackTrace()
            //返回数据code为0时data字段解析格式出问题
            ErrorType.ParseBackError.buildResult<String>(
                origin = response,
                exception = IllegalArgumentException("data结构解析失败", cause),
                extra = baseResponse.extra
            )
        } else {
            //如果设置了自定义拦截处理数据则进行拦截处理
            if (isInterceptor) {
                val errorType = HttpConfig.failInterceptorCall?.invoke(baseResponse)
                if (errorType != null) {
                    return errorType.buildResult<String>(
                        origin = response,
                        extra = baseResponse.extra
                    )
                }
            }
            ErrorType.BackServiceError(
                code = baseResponse.code,
                msg = if (baseResponse.code == 10000) "服务异常，请联系技术支持"
                else baseResponse.message ?: "服务异常，请联系技术支持"
            ).buildResult<String>(
                origin = response,
                extra = baseResponse.extra
            )
        }
    }

    //原生字符串类型：不做特殊处理，直接返回
    private fun parseData(data: JsonElement?): String? = when (data) {
        null -> null
        is JsonPrimitive -> data.asString
        else -> data.toString()
    }

    /**
     * Retrofit响应的响应体须为ResponseBody
     * 写入文件使用file做定义，其他的统一归类为byte[]
     */
    private fun handleRetrofit(response: Response<*>) {
        // A null body passes this check, because the nullable type test accepts null; it is
        // handled below as an empty-body service error.
        if (response.body() !is ResponseBody?) {
            reportResult(
                ErrorType.ERROR().buildResult<String>(
                    exception = IllegalArgumentException("定义返回数据类型不支持")
                )
            )
            return
        }
        try {
            val body = response.body() as ResponseBody?
            val result = when {
                body == null -> {
                    ErrorType.BackServiceError(
                        code = response.code(),
                        msg = "响应体为空"
                    ).buildResult<String>()
                }
                // With no target file the body is kept in memory and capped; with one it is
                // streamed to disk.
                filePath == null -> {
                    readBody(body, response)
                }
                else -> {
                    writeBody(body, response, filePath)
                }
            }
            reportResult(result)
        } catch (cause: Exception) {
            if (model.isDebug) cause.printStackTrace()
            reportResult(
                ErrorType.BackFormatError.buildResult<String>(
                    exception = cause
                )
            )
        } finally {
            (response.body() as? ResponseBody)?.close()
        }
    }

    private fun readBody(body: ResponseBody, response: Response<*>): XResult<String> {
        // 上限30MB
        if (body.contentLength() > 31457280L)
            return sizeError()
        val inputStream = body.byteStream()
        val readByte = ByteArray(DEFAULT_BUFFER_SIZE)
        val outputStream = ByteArrayOutputStream()
        var readLength = 0L
        var byteSize: Int
        while (true) {
            byteSize = inputStream.read(readByte)
            if (byteSize == -1) {
                break
            }
            readLength += byteSize
            // Reading stops as soon as the total passes the cap, for example after the chunk that
            // takes a streamed 40 MB body over 30 MB, without buffering the rest.
            if (readLength > 31457280L)
                return sizeError()
            outputStream.write(readByte, 0, byteSize)
        }
        // The body is read for every status, but only a successful status is parsed as a reply.
        // Failures use the HTTP status and reason instead.
        return if (response.isSuccessful) {
            parseResponse(String(outputStream.toByteArray(), Charsets.UTF_8))
        } else ErrorType.BackServiceError(
            code = response.code(),
            msg = response.serviceMessage()
        ).buildResult<String>()
    }

    /**
     * 写入文件时应做的处理事务
     */
    private fun writeBody(body: ResponseBody, response: Response<*>, file: File): XResult<String> {
        // The whole body is copied to disk before the status is checked, so a failed status leaves
        // a file that is then deleted.
        file.parentFile?.mkdirs()
        val inputStream = body.byteStream()
        FileOutputStream(file).use { outputStream ->
            inputStream.copyTo(outputStream)
        }
        return if (response.isSuccessful) {
            // The saved file is read back as UTF-8 and parsed through the same path as an
            // in-memory reply.
            parseResponse(file.readText(Charsets.UTF_8))
        } else {
            file.delete()
            ErrorType.BackServiceError(
                code = response.code(),
                msg = response.serviceMessage()
            ).buildResult<String>()
        }
    }

    private fun sizeError() = ErrorType.ERROR().buildResult<String>(
        exception = IllegalStateException("字节流过大")
    )

    /**
     * Falls back to a fixed message when the HTTP reason phrase is empty, as it is for HTTP/2
     * responses.
     */
    private fun Response<*>.serviceMessage(): String = message().ifEmpty { "服务数据返回异常" }

    /**
     * 处理请求结果：成功则获取证书，失败则上报
     */
    private fun reportResult(result: XResult<String>) {
        when (result) {
            is XResult.SUCCESS -> requestCert(result.data as String?)
            is XResult.FAIL -> {
                loginViewModel.baseInfoState.postFail(result)
            }
        }
    }

    /**
     * The data is expected to be a JSON object holding an authCode string; a missing or empty
     * value posts a failure instead of contacting the CA provider.
     */
    private fun requestCert(data: String?) {
        val authCode = data.nullTOEmpty().toJsonObject().getStringOrNull("authCode")
        if (authCode.isNullOrEmpty()) {
            loginViewModel.baseInfoState.postFail("获取authCode失败")
        } else {
            // The certificate request uses the same msspId as the auth-code request, and its
            // outcome goes to a CaAuthCodeResultHandler built on the same view model.
            CAManager.getCaProvider().getCert(
                loginViewModel.msspIdBean?.msspId.nullTOEmpty(),
                authCode,
                CaAuthCodeResultHandler(loginViewModel)
            )
        }
    }
}
