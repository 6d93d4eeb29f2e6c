/*
 * Fetches the hospital list through the view model's repository and turns whatever it returns into
 * an XResult. It then copies hospital names into ExamineModel.hospList on success and posts the
 * result to hospListState. A String reply passes size checks and then JSON parsing of a
 * code/message/extra envelope with a data payload. A Retrofit Response is read as a raw
 * ResponseBody, either into memory or to the given file. Every path applies the result before
 * posting it, so observers see the list already updated.
 */
package com.tortalix.mmcp.module.home.model

import com.google.gson.JsonParser
import com.google.gson.JsonObject
import com.google.gson.JsonSyntaxException
import com.tortalix.libbase.base.state.ErrorType.BackFormatError
import com.tortalix.libbase.base.state.ErrorType.BackServiceError
import com.tortalix.libbase.base.state.ErrorType.ERROR
import com.tortalix.libbase.base.state.ErrorType.HttpError
import com.tortalix.libbase.base.state.ErrorType.ParseBackError
import com.tortalix.libbase.base.state.ErrorType.SUCCESS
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
import retrofit2.Response
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import okhttp3.ResponseBody

/**
 * isInterceptor only matters for String replies with a non-zero code. saveFile only matters for
 * Response replies, where it selects disk streaming over in-memory reading.
 */
internal suspend fun ExamineModel.requestHospList(
    model: IViewModel,
    isInterceptor: Boolean,
    saveFile: File?
) {
    model.run {
        try {
            repository.hospQuery()
        } catch (e: Exception) {
            if (isDebug()) e.printStackTrace()
            // A thrown request becomes an HttpError result that is applied and posted; the return
            // keeps the let block below from running.
            val result = HttpError().buildResult(e = e)
            applyHospResult(this@requestHospList, result)
            hospListState.post(result)
            return
        }?.let {
            // This block runs only for a non-null reply, so a null from hospQuery posts nothing
            // and leaves hospList unchanged.
            val result = when (it) {
                is String -> parseStringResult(it, isInterceptor)
                is Response<*> -> responseResult(model, it, saveFile)
                else -> ERROR().buildResult(e = IllegalArgumentException("定义返回数据类型不支持"))
            }
            applyHospResult(this@requestHospList, result)
            hospListState.post(result)
        }
    }
}

/**
 * Only successful results touch the list. It is cleared first and then refilled with each entry's
 * hospName, so a success with null data or a null list leaves it empty, while failures keep the
 * previous names.
 */
private fun applyHospResult(model: ExamineModel, result: XResult) {
    if (result.isSuccessful) {
        model.hospList.clear()
        (result as XResult.SUCCESS<HospList>).data?.list?.forEach {
            model.hospList.add(it.hospName)
        }
    }
}

/**
 * The checks run in order: a blank body is reported before any size test, and the memory limit is
 * tested before the big-data test. A big-data body succeeds with null data, the raw body and a
 * bigData flag in extra.
 */
private fun parseStringResult(body: String, isInterceptor: Boolean): XResult {
    return when {
        body.isBlank() -> BackFormatError.buildResult(
            body = body,
            e = IllegalArgumentException("返回数据为空")
        )

        body.isMemoryOutBigData() -> ERROR(msg = "数据过大无法解析").buildResult(
            e = IllegalStateException(
                "服务端返回数据过大！"
            )
        )

        body.isBigData() -> SUCCESS.buildResult(
            null,
            body,
            extra = "{\"bigData\":true}"
        )

        else -> parseJsonResult(body, isInterceptor)
    }
}

/**
 * The envelope is read leniently: a missing or non-primitive field falls back to a null message,
 * code -1, success false or null extra. For example, {"data":{}} yields code -1 and takes the
 * error branch.
 */
private fun parseJsonResult(body: String, isInterceptor: Boolean): XResult {
    val isDebug = libMMCPApiIsDebug
    val root: JsonObject
    val baseResponse: XBaseResponse
    try {
        root = JsonParser.parseString(body).asJsonObject
        baseResponse = XBaseResponse(
            message = root["message"]
                ?.takeIf { it.isJsonPrimitive }
                ?.asString,
            code = root["code"]
                ?.takeIf { it.isJsonPrimitive }
                ?.asInt ?: -1,
            total = null,
            success = root["success"]
                ?.takeIf { it.isJsonPrimitive }
                ?.asBoolean ?: false,
            extra = root["extra"]
                ?.takeIf { it.isJsonPrimitive }
                ?.asString
        )
    } catch (e: JsonSyntaxException) {
        if (isDebug) e.printStackTrace()
        return BackFormatError.buildResult(body = body, e = e)
    } catch (e: IllegalStateException) {
        // asJsonObject throws this when the body is valid JSON but not an object, such as a bare
        // array.
        if (isDebug) e.printStackTrace()
        return BackFormatError.buildResult(body = body, e = IllegalArgumentException("返回数据不是JSON对象", e))
    } catch (e: NumberFormatException) {
        if (isDebug) e.printStackTrace()
        return BackFormatError.buildResult(body = body, e = e)
    }
    // Only code 0 counts as success; the success field plays no part in this choice.
    return if (0 == baseResponse.code) {
        try {
            val data = root["data"]
            SUCCESS.buildResult(
                xbaseGson.fromJson(data, HospList::class.java),
                body,
                extra = baseResponse.extra
            )
        } catch (e: JsonSyntaxException) {
            if (isDebug) e.printStackTrace()
            ParseBackError.buildResult(body = body, e = e, extra = baseResponse.extra)
        } catch (e: IllegalStateException) {
            if (isDebug) e.printStackTrace()
            ParseBackError.buildResult(
                body = body,
                e = IllegalArgumentException("data结构解析失败", e),
                extra = baseResponse.extra
            )
        }
    } else {
        // If the callback is absent or returns null, control falls through to the generic service
        // error.
        if (isInterceptor) {
            HttpConfig.failInterceptorCall?.invoke(baseResponse)?.let {
                return it.buildResult(body = body, extra = baseResponse.extra)
            }
        }
        // Code 10000 always gets the fixed fallback message; any other code uses the server
        // message, or the fallback when that is null.
        BackServiceError(
            baseResponse.code,
            baseResponse.message?.takeIf { baseResponse.code != 10000 } ?: "服务异常，请联系技术支持"
        ).buildResult(body = body, extra = baseResponse.extra)
    }
}

/**
 * Only a ResponseBody or a null body is accepted; any other body type ends as an unsupported-type
 * error before reading starts.
 */
private fun responseResult(model: IViewModel, response: Response<*>, saveFile: File?): XResult {
    // trick:断言
    if (response.body() != null && response.body() !is ResponseBody) {
        return ERROR().buildResult(
            e = IllegalArgumentException("定义返回数据类型不支持")
        )
    }
    // The finally block closes the body on every path, including the early null-body return and
    // the in-memory read.
    try {
        val body = response.body() as ResponseBody?
            ?: return BackServiceError(response.code(), "响应体为空").buildResult()
        val inputStream = body.byteStream()
        if (saveFile == null) {//不需要磁盘下载数据
            return readBodyToMemory(inputStream, body, response)
        } else {
            var bytes: Int
            val buffer = ByteArray(8192)
            saveFile.parentFile?.mkdirs()
            FileOutputStream(saveFile).use {
                while (inputStream.read(buffer).also { len -> bytes = len } != -1) {
                    it.write(buffer, 0, bytes)
                }
            }
            // The body is written to disk even for an unsuccessful HTTP status, and the file is
            // then deleted.
            return if (response.isSuccessful) {
                SUCCESS.buildResult(saveFile)
            } else {
                saveFile.delete()
                BackServiceError(
                    response.code(),
                    response.message().ifEmpty { "服务数据返回异常" }
                ).buildResult()
            }
        }
    } catch (e: Exception) {
        // Any read or write failure, including I/O errors, is reported as a format error.
        if (model.isDebug()) e.printStackTrace()
        return BackFormatError.buildResult(e = e)
    } finally {
        (response.body() as? ResponseBody)?.close()
    }
}

/**
 * Size is checked up front against the declared length and again while reading, because
 * contentLength() is -1 when the length is unknown. With a limit of 30*1024*1024 = 31,457,280
 * bytes, a stream with no declared length stops on the first read that pushes the running total
 * past that.
 */
private fun readBodyToMemory(
    inputStream: InputStream,
    body: ResponseBody,
    response: Response<*>
): XResult {
    var bytes = 0L
    val buffer = ByteArray(8192)
    val byteArrayOutputStream = ByteArrayOutputStream()
    val inputLength = 30 * 1024 * 1024
    if (body.contentLength() > inputLength) {
        return ERROR().buildResult(e = IllegalStateException("字节流过大"))
    } else {
        while (true) {
            val len = inputStream.read(buffer)
            if (len == -1) {
                break
            }
            bytes += len.toLong()
            if (bytes > inputLength) {
                return ERROR().buildResult(e = IllegalStateException("字节流过大"))
            }
            byteArrayOutputStream.write(buffer, 0, len)
        }
        // The whole body is read before the HTTP status is checked, so an error response also
        // counts toward the size limit.
        return if (response.isSuccessful) {
            SUCCESS.buildResult(byteArrayOutputStream.toByteArray())
        } else {
            BackServiceError(
                response.code(),
                response.message().ifEmpty { "服务数据返回异常" }
            ).buildResult()
        }
    }
}
