/*
 * Submits an employee info-change application and posts exactly one XResult to infoChangeState for
 * every outcome except a null reply. The request map is serialized to JSON and sent through
 * repository.createEmpChangeApply. A String reply is parsed as a JSON envelope with code, message
 * and extra. A k0_2 reply is streamed either into memory, capped at 30 MiB, or into the given
 * file. Every path builds its result through an ErrorType, and a failed request posts an HttpError
 * and returns early.
 */
package com.tortalix.libmmcpcommon.model

import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSyntaxException
import com.tortalix.libbase.base.state.ErrorType
import com.tortalix.libbase.base.state.XResult
import com.tortalix.libbase.base.util.nullTOEmpty
import com.tortalix.libbase.base.util.toJson
import com.tortalix.libmmcpapi.api.HttpConfig
import com.tortalix.libmmcpapi.api.bean.XBaseResponse
import com.tortalix.libmmcpapi.api.util.isBigData
import com.tortalix.libmmcpapi.api.util.isMemoryOutBigData
import com.tortalix.libmmcpapi.api.util.libMMCPApiIsDebug
import com.tortalix.libmmcpapi.api.viewmodel.IViewModel
import com.tortalix.libmmcpcommon.bean.Employee
import java.io.File
import jsonparser.JsonParsing
import okhttp3.Response
import okhttp3.ResponseBody
import retrofit2.k0_2

/**
 * 提交个人信息变更申请
 */
suspend fun ProfileViewModel.requestInfoChange(
    model: IViewModel,
    isInterceptor: Boolean,
    file: File?,
    employee: Employee,
    applyContentJson: JsonObject,
) {
    // The reply is typed Any? so the when below can branch on its runtime type. Any exception
    // thrown while building the JSON or making the call posts an HttpError and stops here.
    val response: Any? = try {
        val requestJson = mapOf(
            "empId" to nullTOEmpty(employee.empId),
            "empNo" to nullTOEmpty(employee.empNo),
            "empName" to employee.empName,
            "hospitalSOID" to nullTOEmpty(employee.hospitalId),
            "applyType" to 1,
            "applyContent" to applyContentJson
        ).toJson()
        repository.createEmpChangeApply(requestJson)
    } catch (e: java.lang.Exception) {
        //接口请求失败异常~
        if (model.isDebug()) {
            e.printStackTrace()
        }
        val result = ErrorType.HttpError().buildResult(null, null, e, null)
        infoChangeState.post(result)
        return@requestInfoChange
    }

    // A null reply posts nothing, so observers of infoChangeState get no update in that case.
    if (response != null) {
        val result = when (response) {
            is String -> {
                //直接请求接口
                parseStringResponse(response, isInterceptor)
            }

            is k0_2<*> -> {
                //文件下载接口
                @Suppress("UNCHECKED_CAST")
                handleWrapped(response as k0_2<ResponseBody>, model, file)
            }

            else -> {
                // Reply types other than String and k0_2 still post a result, so the caller is
                // never left waiting.
                ErrorType.ERROR().buildResult(
                    null,
                    null,
                    IllegalArgumentException("定义返回数据类型不支持"),
                    null
                )
            }
        }
        infoChangeState.post(result)
    }

}

/**
 * The checks run in order (blank, isMemoryOutBigData, isBigData, then JSON parsing), and the first
 * one that matches returns. A body matching both size checks therefore gets the ERROR result.
 */
private fun parseStringResponse(body: String, isInterceptor: Boolean): XResult {
    if (body.isBlank()) {
        return ErrorType.BackFormatError.buildResult(
            null,
            body,
            IllegalArgumentException("返回数据为空"),
            null
        )
    }

    if (isMemoryOutBigData(body)) {
        return ErrorType.ERROR(message = "数据过大无法解析").buildResult(
            null,
            null,
            java.lang.IllegalStateException("服务端返回数据过大！"),
            null
        )
    }
    // Returns SUCCESS with null data and a bigData marker in place of extra, so the caller can
    // tell the body was not parsed.
    if (isBigData(body)) {
        return ErrorType.SUCCESS.buildResult(
            null,
            body,
            null,
            "{\"bigData\":true}"
        )
    }

    val isDebug = libMMCPApiIsDebug

    // Gson's asJsonObject throws IllegalStateException when the root is not an object, such as an
    // array. asInt in parseBaseResponse throws NumberFormatException for a code like "abc". All
    // parse failures become BackFormatError with the raw body attached.
    val (rootObj, xBaseResponse) = try {
        val rootObj = JsonParsing.parseString(body).asJsonObject
        Pair(rootObj, parseBaseResponse(rootObj))
    } catch (e: JsonSyntaxException) {
        //解析JSON格式异常
        if (isDebug) {
            e.printStackTrace()
        }
        return ErrorType.BackFormatError.buildResult(null, body, e, null)
    } catch (e: java.lang.IllegalStateException) {
        //解析JSON格式异常
        if (isDebug) {
            e.printStackTrace()
        }
        return ErrorType.BackFormatError.buildResult(
            null,
            body,
            IllegalArgumentException("返回数据不是JSON对象", e),
            null
        )
    } catch (e: java.lang.NumberFormatException) {
        //解析JSON格式异常
        if (isDebug) {
            e.printStackTrace()
        }
        return ErrorType.BackFormatError.buildResult(null, body, e, null)
    }

    // For example, {"code":0,"data":{"id":5}} succeeds with data {"id":5}. Any other code,
    // including the -1 default when code is missing, takes the error branch.
    if (xBaseResponse.code == 0) {// 服务器返回0正常
        try {
            val dataJsonElement = rootObj.q("data");
            // A primitive is unwrapped, so "data":"abc" yields abc rather than the quoted JSON
            // text. Objects and arrays keep their JSON text, and a null element gives null data.
            val dataJsonString = when (dataJsonElement) {
                null -> null
                is JsonPrimitive -> dataJsonElement.asString
                else -> dataJsonElement.toString()
            }
            return ErrorType.SUCCESS.buildResult(
                dataJsonString,
                body,
                null,
                xBaseResponse.extra
            )
        } catch (e: JsonSyntaxException) {
            //数据结构data解析异常
            if (isDebug) {
                e.printStackTrace()
            }
            return ErrorType.ParseBackError.buildResult(
                null,
                body,
                e,
                xBaseResponse.extra
            )
        } catch (e: java.lang.IllegalStateException) {
            //数据结构data解析异常
            if (isDebug) {
                e.printStackTrace()
            }
            return ErrorType.ParseBackError.buildResult(
                null,
                body,
                IllegalArgumentException("data结构解析失败", e),
                xBaseResponse.extra
            )
        }

    } else {
        // The interceptor is consulted only when isInterceptor is true. A missing callback, or one
        // that returns null, falls through to BackServiceError.
        if (isInterceptor) {
            val result: ErrorType? = HttpConfig.failInterceptorCall?.invoke(xBaseResponse)
            if (result != null) {
                //服务端返回的失败消息拦截
                return result.buildResult(null, body, null, xBaseResponse.extra)
            }
        }
        // Code 10000 always shows the fixed support message. Other codes show the server's
        // message, or the same fixed text when the message is null.
        return ErrorType.BackServiceError(xBaseResponse.code, if (xBaseResponse.code == 10000) {
            //服务端返回10000时候，重定义用户提示消息
            "服务异常，请联系技术支持"
        } else {
            //其他错误码优先使用服务端返回的提示消息
            xBaseResponse.message ?: "服务异常，请联系技术支持"
        }).buildResult(
            null,
            body,
            null,
            xBaseResponse.extra
        )
    }
}


/**
 * Fields that are absent or not primitives keep their defaults: code -1, message null, success
 * false, extra null. The fourth XBaseResponse argument is always null here.
 */
private fun parseBaseResponse(mDataElement: JsonObject): XBaseResponse {
    var code: Int = -1
    (mDataElement.q("code") as? JsonPrimitive)?.also {
        code = it.asInt
    }

    var message: String? = null
    (mDataElement.q("message") as? JsonPrimitive)?.also { value ->
        message = value.asString
    }

    var success: Boolean = false
    (mDataElement.q("success") as? JsonPrimitive)?.also {
        success = it.a()
    }

    var extra: String? = null
    (mDataElement.q("extra") as? JsonPrimitive)?.also { value ->
        extra = value.asString
    }

    return XBaseResponse(message, code, null, success, extra)
}



/**
 * The finally block closes the body on every path after the type check, including when
 * downloadResponse throws. Such exceptions are reported as BackFormatError.
 */
private fun handleWrapped(
    wrapped: k0_2<ResponseBody>,
    model: IViewModel,
    file: File?,
): XResult {
    // This value is passed to downloadResponse as the raw Response, whose status and message
    // decide success.
    val response = wrapped.a

    val body = wrapped.b
    if (body !is ResponseBody) {
        return ErrorType.ERROR().buildResult(
            null,
            null,
            IllegalArgumentException("定义返回数据类型不支持"),
            null
        )
    }
    try {
        return downloadResponse(body, response, file)
    } catch (e: Exception) {
        if (model.isDebug()) {
            e.printStackTrace()
        }
        return ErrorType.BackFormatError.buildResult(null, null, e, null)
    } finally {
        body.close()
    }
}

/**
 * The body is read to the end before the HTTP status is checked, so an error response is also
 * consumed or written before being rejected.
 */
private fun downloadResponse(
    body: ResponseBody,
    rawResponse: Response,
    file: File?,
): XResult {
    //直接请求下载文件方式
    val inputStream = body.byteStream()
    val buffer = ByteArray(8192)
    val xbaseMessage = "服务数据返回异常"

    if (file == null) {
        //直接下载字节数组
        val contentLength = body.contentLength()
        // The limit is 31457280 bytes. OkHttp reports -1 when the length is unknown, which passes
        // this check, so the loop below enforces the limit again.
        if (contentLength > 30 * 1024L * 1024L) {
            // 30M限制下载大小 - > 超过最大值
            return ErrorType.ERROR().buildResult(
                null,
                null,
                IllegalStateException("字节流过大"),
                null
            )
        }
        val outputStream = java.io.ByteArrayOutputStream()
        var totalBytes: Long = 0
        var bytesRead: Int
        // 分块读取数据
        while (inputStream.read(buffer).also { bytesRead = it } != -1) {
            totalBytes += bytesRead
            // The limit is checked before writing. With a 30 MiB total the next 8192-byte chunk
            // pushes totalBytes over the limit and returns ERROR, and the partial buffer is
            // dropped.
            if (totalBytes > 30 * 1024L * 1024L) {
                // 30M限制下载大小 - > 超过最大值
                return ErrorType.ERROR().buildResult(
                    null,
                    null,
                    IllegalStateException("字节流过大"),
                    null
                )
            }
            outputStream.write(
                buffer, 0, bytesRead
            )
        }
        return if (rawResponse.isSuccessful) {
            val data: ByteArray = outputStream.toByteArray()
            ErrorType.SUCCESS.buildResult(data, null, null, null)
        } else {
            backServiceError(rawResponse, xbaseMessage)
        }
    } else {
        //直接下载文件
        file.parentFile?.mkdirs()
        // The stream overwrites any existing file. This branch applies no size limit.
        file.outputStream().use { outputStream ->
            var bytesRead: Int
            while (inputStream.read(buffer).also { bytesRead = it } != -1) {
                outputStream.write(buffer, 0, bytesRead)
            }
        }

        if (rawResponse.isSuccessful) {
            return ErrorType.SUCCESS.buildResult(file, null, null, null)
        } else {
            // The file is deleted on a non-successful status, so the caller never receives an
            // error body as a downloaded file.
            file.delete()
            return backServiceError(rawResponse, xbaseMessage)
        }
    }
}


/**
 * The result carries the HTTP status code. An empty status message is replaced by the given
 * default text.
 */
private fun backServiceError(
    rawResponse: Response,
    defaultXbaseMessage: String
): XResult =
    ErrorType.BackServiceError(
        rawResponse.code,
        rawResponse.message.ifEmpty {
            defaultXbaseMessage
        }).buildResult(
        null,
        null,
        null,
        null
    )
