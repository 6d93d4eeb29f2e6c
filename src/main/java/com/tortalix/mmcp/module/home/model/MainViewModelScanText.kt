/*
 * Sends the scan text with the current employee and region ids to the repository and posts one
 * XResult to scanTextState. A string reply is parsed as a JSON envelope: code 0 turns its data
 * into a ScanBean, and other codes become service errors, optionally routed first through
 * HttpConfig.failInterceptorCall. For a Retrofit response, the body or error body is read either
 * into memory, capped at 30 MB, or into filePath, and the HTTP status decides between success and
 * service error. Any other reply type, or a request that throws, posts an error instead.
 */
package com.tortalix.mmcp.module.home.model

import com.google.gson.JsonPrimitive
import com.google.gson.JsonSyntaxException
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
import com.tortalix.libmmcpcommon.bean.ScanBean
import okhttp3.Response
import okhttp3.ResponseBody
import com.google.gson.JsonParser
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream

//扫码
internal suspend fun MainViewModel.scanTextRequest(
    model: IViewModel,
    isInterceptor: Boolean,
    filePath: File?,
    text: String
) {
    // If scanText returns null, the function ends without posting anything, so observers of
    // scanTextState get no result for that scan.
    val res = try {
        val map = mapOf(
            "empNo" to repository.workInfo?.data?.employee?.empNo,
            "regionOrgId" to repository.workInfo?.data?.workingRegionOrgId,
            "groupOrgId" to repository.workInfo?.data?.employee?.groupOrgId,
            "text" to text
        )
        val res = repository.scanText(toJson(map))
        res
    } catch (e: Exception) {
        if (model.isDebug()) e.printStackTrace()
        scanTextState.post(ErrorType.HttpError().buildResult(error = e))
        // Returning right after posting keeps the when below from ever seeing a failed request.
        return
    } ?: return
    when (res) {
        is String -> scanTextState.post(res.parseScanString(isInterceptor))
        is retrofit2.Response<*> -> {
            res.let {
                val header = it.raw()
                // Retrofit leaves body() null for a non-2xx response, so the error body is read
                // instead, and downloadResult later uses the status code to report it as a service
                // error.
                val body = it.body() ?: it.errorBody()
                when (body) {
                    is ResponseBody -> try {
                        // use closes the body once downloadResult has read it, even if reading
                        // throws.
                        scanTextState.post(body.use { header.downloadResult(it, filePath) })
                    } catch (e: Exception) {
                        if (model.isDebug()) e.printStackTrace()
                        scanTextState.post(ErrorType.BackFormatError.buildResult(error = e))
                    }
                    else -> scanTextState.post(
                        ErrorType.ERROR().buildResult(error = IllegalArgumentException("定义返回数据类型不支持"))
                    )
                }
            }
        }
        else -> scanTextState.post(
            ErrorType.ERROR().buildResult(error = IllegalArgumentException("定义返回数据类型不支持"))
        )
    }
}

private fun String.parseScanString(isInterceptor: Boolean): XResult {
    if (isBlank()) return ErrorType.BackFormatError.buildResult(
        source = this,
        error = IllegalArgumentException("返回数据为空")
    )
    // The memory check comes before isBigData, so a reply matching both gets this error rather
    // than the bigData success.
    if (isMemoryOutBigData()) return ErrorType.ERROR(msg = "数据过大无法解析").buildResult(
        error = IllegalStateException("服务端返回数据过大！")
    )
    // A large but usable reply skips parsing: it succeeds with null data, a bigData flag in extra,
    // and the raw text in source.
    if (isBigData()) return ErrorType.SUCCESS.buildResult(
        data = null, source = this, extra = "{\"bigData\":true}"
    )
    val isDebug = libMMCPApiIsDebug
    // Malformed JSON throws JsonSyntaxException, a non-object top level makes asJsonObject throw
    // IllegalStateException, and a non-numeric code makes asInt throw NumberFormatException; each
    // of these maps to BackFormatError. The parsed object is kept beside the envelope so that data
    // can be read later.
    val bean = try {
        val obj = JsonParser.parseString(this).asJsonObject
        // A missing or non-primitive code becomes -1, which sends the reply into the error branch
        // below.
        XBaseResponse(
            message = (obj.q("message") as? JsonPrimitive)?.asString,
            code = (obj.q("code") as? JsonPrimitive)?.asInt ?: -1,
            data = null,
            success = (obj.q("success") as? JsonPrimitive)?.a() ?: false,
            extra = (obj.q("extra") as? JsonPrimitive)?.asString
        ) to obj
    } catch (e: JsonSyntaxException) {
        if (isDebug) e.printStackTrace()
        return ErrorType.BackFormatError.buildResult(
            source = this,
            error = e
        )
    } catch (e: IllegalStateException) {
        if (isDebug) e.printStackTrace()
        return ErrorType.BackFormatError.buildResult(
            source = this,
            error = IllegalArgumentException("返回数据不是JSON对象", e)
        )
    } catch (e: NumberFormatException) {
        if (isDebug) e.printStackTrace()
        return ErrorType.BackFormatError.buildResult(
            source = this,
            error = e
        )
    }
    val map = bean.first
    // Only code 0 counts as success here; the success field is read but never checked.
    if (map.code == 0) {
        //code=0时解析data字段
        return try {
            val value = bean.second.q("data")
            ErrorType.SUCCESS.buildResult(
                data = xbaseGson.c(
                    value,
                    ScanBean::class.java
                ),
                source = this,
                extra = bean.first.extra
            )
        } catch (e: JsonSyntaxException) {
            if (isDebug) e.printStackTrace()
            ErrorType.ParseBackError.buildResult(source = this, extra = bean.first.extra, error = e)
        } catch (e: IllegalStateException) {
            if (isDebug) e.printStackTrace()
            ErrorType.ParseBackError.buildResult(source = this, extra = bean.first.extra, error = IllegalArgumentException("data结构解析失败", e))
        }
    } else {
        // When interception is enabled and the interceptor returns a non-null value, that value's
        // result replaces the default service error; a null return falls through.
        if (isInterceptor) {
            HttpConfig.failInterceptorCall?.invoke(map)
                ?.buildResult(source = this, extra = map.extra)?.also {
                    return it
                }
        }
        val code = map.code
        // Code 10000 always shows the fixed support message, even when the server sent its own;
        // other codes use the server message when present.
        val msg = if (code == 10000) {
            "服务异常，请联系技术支持"
        } else {
            map.message ?: "服务异常，请联系技术支持"
        }
        return ErrorType.BackServiceError(code, msg).buildResult(source = this, extra = map.extra)
    }
}

private fun Response.downloadResult(body: ResponseBody, filePath: File?): XResult {
    val header = this
    val inputStream = body.byteStream()
    val length = 8192
    val buf = ByteArray(length)
    val defaultFailMsg = "服务数据返回异常"
    if (filePath == null) {
        // A declared length over 31,457,280 bytes is rejected before reading. An unknown length is
        // reported as -1 and passes this check, so the loop below enforces the limit too.
        if (body.contentLength() > 30 * 1024 * 1024) {
            return ErrorType.ERROR().buildResult(
                error = IllegalStateException("字节流过大")
            )
        }
        val os = ByteArrayOutputStream()
        var sum = 0L
        var len: Int
        while (inputStream.read(buf).also {
                len = it
            } != -1) {
            //限制读入内存的数据不超过30MB
            sum += len
            // With full 8192-byte reads, 3,840 chunks reach exactly the limit and pass; the
            // 3,841st pushes sum over it and stops the read.
            if (sum > 30 * 1024 * 1024) {
                return ErrorType.ERROR().buildResult(
                    error = IllegalStateException("字节流过大")
                )
            }
            os.write(buf, 0, len)
        }
        // The body is read in full even for an error status; only the status decides whether the
        // bytes or a service error are returned.
        return if (header.isSuccessful) {
            ErrorType.SUCCESS.buildResult(
                os.toByteArray()
            )
        } else {
            // An empty HTTP reason phrase is replaced by the default failure message.
            ErrorType.BackServiceError(
                header.code,
                header.message.ifEmpty { defaultFailMsg }
            ).buildResult()
        }
    } else {
        val parentFile = filePath.parentFile
        // Missing parent directories are created so FileOutputStream can open the target; an
        // existing file is overwritten.
        parentFile?.mkdirs()
        FileOutputStream(filePath).use {
            var len: Int
            while (inputStream.read(buf).also {
                    len = it
                } != -1) {
                it.write(buf, 0, len)
            }
        }
        //成功情况下返回文件地址
        if (header.isSuccessful) {
            return ErrorType.SUCCESS.buildResult(filePath)
        } else {
            // On an error status the file already holds the error body, so it is deleted before
            // the failure is reported.
            filePath.delete()
            return ErrorType.BackServiceError(
                header.code,
                header.message.ifEmpty { defaultFailMsg }
            ).buildResult()
        }
    }
}
