/*
 * Queries the backend for an MSSP id by phone number and passes the outcome either to the CA
 * provider or to the login state. requestCaLogin calls the repository and sends a String reply to
 * parseBody. A Retrofit Response goes to parseDownload, which buffers the body in memory or in
 * filePath and then hands the text to parseBody. Every path produces an XResult typed as
 * MSSPIdBean, and postResult is the single sink: success stores msspIdBean on the view model and
 * starts checkCert, while failure posts to baseInfoState.
 */
package com.tortalix.mmcp.module.login.model

import com.google.gson.JsonParser
import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import com.tortalix.libbase.base.state.ErrorType
import com.tortalix.libbase.base.state.XResult
import com.tortalix.libbase.base.util.nullTOEmpty
import com.tortalix.libbase.base.util.toJson
import com.tortalix.libca.CAManager
import com.tortalix.libmmcpapi.api.HttpConfig
import com.tortalix.libmmcpapi.api.bean.XBaseResponse
import com.tortalix.libmmcpapi.api.util.isBigData
import com.tortalix.libmmcpapi.api.util.isMemoryOutBigData
import com.tortalix.libmmcpapi.api.util.libMMCPApiIsDebug
import com.tortalix.libmmcpapi.api.util.xbaseGson
import com.tortalix.libmmcpapi.api.viewmodel.IViewModel
import okhttp3.ResponseBody
import retrofit2.Response
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream

/**
 * Written as an extension so it can reach appRepository and the private postResult. isInterceptor
 * is passed down so a non-zero server code can be remapped by HttpConfig.failInterceptorCall, and
 * filePath chooses file buffering over memory.
 */
internal suspend fun LoginViewModel.requestCaLogin(
    model: IViewModel,
    isInterceptor: Boolean,
    filePath: File?,
    phone: String
) {
    // Any exception from the request becomes an HttpError result and the function returns early,
    // skipping the type dispatch below.
    val response = try {
        val params: MutableMap<String, String> = mutableMapOf()
        params["mobile"] = phone
        params["manufacturer"] = "2"

        appRepository.caMSSPIdQuery(toJson(params))
    } catch (e: Exception) {
        if (model.isDebug) e.printStackTrace()
        postResult(ErrorType.HttpError().buildResult<LoginViewModel.MSSPIdBean>(exception = e))
        return
    }
    // The repository result is untyped, so its runtime type picks the parser; anything that is
    // neither a String nor a Response becomes an ERROR result.
    when (response) {
        is String -> postResult(parseBody(response, isInterceptor))
        is Response<*> -> {
            // A nullable type check also passes when body() is null; parseDownload then answers
            // with its empty-body BackServiceError.
            val result = if (response.body() is ResponseBody?) {
                parseDownload(model, response, filePath, isInterceptor)
            } else {
                ErrorType.ERROR()
                    .buildResult<LoginViewModel.MSSPIdBean>(exception = IllegalArgumentException("定义返回数据类型不支持"))
            }
            postResult(result)
        }

        else -> {
            postResult(
                ErrorType.ERROR().buildResult<LoginViewModel.MSSPIdBean>(exception = IllegalArgumentException("定义返回数据类型不支持"))
            )
        }
    }
}

/**
 * Only SUCCESS and FAIL are handled here. The cast expects data to be an MSSPIdBean or null, and
 * nullTOEmpty keeps checkCert from receiving the raw nullable id.
 */
private fun LoginViewModel.postResult(result: XResult<*>) {
    when (result) {
        is XResult.SUCCESS -> {
            msspIdBean = result.data as LoginViewModel.MSSPIdBean?
            //上传mspid 到ca
            CAManager.getCaProvider().checkCert(nullTOEmpty(msspIdBean?.msspId), CaLoginResultHandler(this))
        }

        is XResult.FAIL -> baseInfoState.postFail(result)
    }
}

/**
 * Checks run in order: blank text, then the two size guards, then the envelope, and the data field
 * only when code is 0.
 */
private fun parseBody(result: String, isInterceptor: Boolean): XResult<*> {
    if (result.isBlank())
        return ErrorType.BackFormatError.buildResult<LoginViewModel.MSSPIdBean>(
            origin = result,
            exception = IllegalArgumentException("返回数据为空")
        )
    if (result.isMemoryOutBigData()) {
        return ErrorType.ERROR(msg = "数据过大无法解析")
            .buildResult<LoginViewModel.MSSPIdBean>(exception = IllegalStateException("服务端返回数据过大！"))
    }
    // Big data is reported as success without parsing, carrying an extra marker and no data.
    if (result.isBigData()) {
        return ErrorType.SUCCESS.buildResult<LoginViewModel.MSSPIdBean>(origin = result, extra = "{\"bigData\":true}")
    }
    val response: XBaseResponse
    val json: JsonObject
    val isDebug = libMMCPApiIsDebug
    try {
        // asJsonObject throws IllegalStateException for a top level that is not an object, such as
        // an array, and the second catch reports that case.
        json = JsonParser.parseString(result).asJsonObject
        // Missing or non-primitive fields fall back: code to -1, success to false, message and
        // extra to null. A primitive that isn't numeric, such as "code":"abc", throws
        // NumberFormatException, which the third catch handles.
        val code = json["code"]?.let { if (it.isJsonPrimitive) it.asInt else null } ?: -1
        val message = json["message"]?.let { if (it.isJsonPrimitive) it.asString else null }
        val success = json["success"]?.let { if (it.isJsonPrimitive) it.asBoolean else null }
            ?: false
        val extra = json["extra"]?.let { if (it.isJsonPrimitive) it.asString else null }
        response = XBaseResponse(message, code, null, success, extra)
    } catch (e: JsonParseException) {
        if (isDebug) e.printStackTrace()
        return ErrorType.BackFormatError.buildResult<LoginViewModel.MSSPIdBean>(
            origin = result,
            exception = e
        )
    } catch (e: IllegalStateException) {
        if (isDebug) e.printStackTrace()
        return ErrorType.BackFormatError.buildResult<LoginViewModel.MSSPIdBean>(
            origin = result,
            exception = IllegalArgumentException("返回数据不是JSON对象", e)
        )
    } catch (e: NumberFormatException) {
        if (isDebug) e.printStackTrace()
        return ErrorType.BackFormatError.buildResult<LoginViewModel.MSSPIdBean>(
            origin = result,
            exception = e
        )
    }
    // Only code decides the branch; the parsed success flag is stored but never read in this
    // function. A missing data field gives a SUCCESS with null data.
    if (response.code == 0) {
        try {
            val data = json["data"]?.let {
                xbaseGson.fromJson<LoginViewModel.MSSPIdBean>(
                    it,
                    LoginViewModel.MSSPIdBean::class.java
                )
            }
            return ErrorType.SUCCESS.buildResult(
                data = data,
                origin = result,
                extra = response.extra
            )
        } catch (e: JsonParseException) {
            if (isDebug) e.printStackTrace()
            return ErrorType.ParseBackError.buildResult<LoginViewModel.MSSPIdBean>(
                exception = e,
                origin = result,
                extra = response.extra
            )
        } catch (e: IllegalStateException) {
            val exception: Exception
            if (isDebug) e.printStackTrace()
            exception = IllegalArgumentException("data结构解析失败", e)
            return ErrorType.ParseBackError.buildResult<LoginViewModel.MSSPIdBean>(
                exception = exception,
                origin = result,
                extra = response.extra
            )
        }
    } else {
        // The interceptor can claim the failure by returning an ErrorType; if it returns null, the
        // generic service error below is used.
        if (isInterceptor) {
            val type = HttpConfig.failInterceptorCall?.invoke(response)
            if (type != null)
                return type.buildResult<LoginViewModel.MSSPIdBean>(origin = result, extra = response.extra)
        }
        // Code 10000 always gets the fixed text. Other codes use the server message and fall back
        // to the same text when it is null, e.g. code 5 with no message gives BackServiceError(5,
        // that text).
        val msg = if (response.code == 10000)
            "服务异常，请联系技术支持"
        else
            response.message
        return ErrorType.BackServiceError(response.code, msg ?: "服务异常，请联系技术支持")
            .buildResult<LoginViewModel.MSSPIdBean>(origin = result, extra = response.extra)
    }
}

/**
 * Failures come back as results rather than exceptions: any exception while reading or writing
 * becomes BackFormatError. The finally block closes the body on every path, early returns
 * included.
 */
private fun parseDownload(model: IViewModel, response: Response<*>, filePath: File?, isInterceptor: Boolean): XResult<*> {
    try {
        val body = response.body() as? ResponseBody ?: return ErrorType.BackServiceError(
            response.code(), "响应体为空"
        ).buildResult<LoginViewModel.MSSPIdBean>()
        val inputStream = body.byteStream()
        val buff = ByteArray(8192)
        val defaultErrMsg = "服务数据返回异常"
        //保存在内存中
        if (filePath == null) {
            // 0x1E00000 is 31,457,280 bytes. The declared length is checked first, and the counted
            // bytes are checked too because contentLength is -1 when the length is unknown.
            if (body.contentLength() > 0x1E00000) {
                return ErrorType.ERROR().buildResult<LoginViewModel.MSSPIdBean>(exception = IllegalStateException("字节流过大"))
            }
            val outputStream = ByteArrayOutputStream()
            var readLength: Long = 0
            while (true) {
                val length = inputStream.read(buff)
                if (length != -1) {
                    readLength += length
                    if (readLength > 0x1E00000) {
                        return ErrorType.ERROR().buildResult<LoginViewModel.MSSPIdBean>(
                            exception = IllegalStateException("字节流过大")
                        )
                    }
                    outputStream.write(buff, 0, length)
                } else {
                    break
                }
            }
            // The whole body is read before the status is checked. A non-success status uses the
            // response message, or the default text when that message is empty.
            return if (response.isSuccessful) {
                parseBody(String(outputStream.toByteArray(), Charsets.UTF_8), isInterceptor)
            } else {
                ErrorType.BackServiceError(
                    response.code(),
                    if (response.message().isNotEmpty()) response.message() else defaultErrMsg
                ).buildResult<LoginViewModel.MSSPIdBean>()
            }
        }
        //保存在文件中
        val parentFile = filePath.parentFile
        // The mkdirs result is ignored; if the directory cannot be made, FileOutputStream throws
        // and the catch reports it.
        parentFile?.mkdirs()
        // The file path has no byte cap while writing; the size guards in parseBody only apply
        // after the text is read back.
        FileOutputStream(filePath).use {
            while (true) {
                val read = inputStream.read(buff)
                if (read != -1) {
                    it.write(buff, 0, read)
                } else {
                    break
                }
            }
        }
        return if (response.isSuccessful) {
            parseBody(filePath.readText(Charsets.UTF_8), isInterceptor)
        } else {
            // The file is deleted on a non-success status so an error body does not remain at
            // filePath.
            filePath.delete()
            ErrorType.BackServiceError(
                response.code(),
                if (response.message().isNotEmpty()) response.message() else defaultErrMsg
            ).buildResult<LoginViewModel.MSSPIdBean>()
        }
    } catch (e: Exception) {
        if (model.isDebug) e.printStackTrace()
        return ErrorType.BackFormatError.buildResult<LoginViewModel.MSSPIdBean>(exception = e)
    } finally {
        (response.body() as? ResponseBody)?.close()
    }
}
