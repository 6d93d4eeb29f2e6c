/*
 * Requests the cloud app list for the current hospital and account, then turns whatever the
 * repository returns into an XResult posted to newCloudAppListState. A String reply is first
 * screened for emptiness and size. It is then read as a JSON envelope, and its code, message and
 * extra fields decide between a parsed CloudApp, an interceptor-chosen error and a service error.
 * A Retrofit Response is streamed into filePath or, when no file is given, into memory under a 30
 * MiB cap. Every outcome goes through the local postResult, which flags app tabs as cloud apps
 * before posting.
 */
package com.tortalix.libmmcpcommon.model

import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import com.tortalix.libbase.base.state.ErrorType
import com.tortalix.libbase.base.state.XResult
import com.tortalix.libbase.base.state.isSuccessful
import com.tortalix.libbase.base.util.toJson
import com.tortalix.libmmcpapi.api.HttpConfig
import com.tortalix.libmmcpapi.api.bean.XBaseResponse
import com.tortalix.libmmcpapi.api.util.isBigData
import com.tortalix.libmmcpapi.api.util.isMemoryOutBigData
import com.tortalix.libmmcpapi.api.util.libMMCPApiIsDebug
import com.tortalix.libmmcpapi.api.util.xbaseGson
import com.tortalix.libmmcpapi.api.viewmodel.IViewModel
import com.tortalix.libmmcpcommon.bean.CloudApp
import okhttp3.ResponseBody
import retrofit2.Response
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import kotlin.reflect.jvm.javaType
import kotlin.reflect.typeOf

/**
 * isInterceptor lets HttpConfig.failInterceptorCall replace the error for non-zero codes. filePath
 * chooses a file download over in-memory buffering for Response replies, and accountId is sent in
 * the request body.
 */
suspend fun CloudViewModel.newCloudAppList(
    model: IViewModel,
    isInterceptor: Boolean,
    filePath: File?,
    accountId: String
) {
    // 成功时标记云端应用，然后发布结果
    fun postResult(result: XResult<CloudApp>) {
        if (result.isSuccessful()) {
            // The cast is a safe cast, so successful results carrying a File or ByteArray pass
            // through unmarked; only the appTabs of a parsed CloudApp get isCloud set.
            val data = (result as XResult.SUCCESS<*>).data as? CloudApp
            data?.appTabs?.let { tabApps ->
                for (tabApp in tabApps) {
                    tabApp.isCloud = true
                }
            }
        }
        // Failures are posted unchanged, as are successes whose data or appTabs is null.
        newCloudAppListState.post(result)
    }

    // The repository may return a String, a Retrofit Response or another type, and the when below
    // handles each. A thrown exception is posted as an HttpError and becomes null, so nothing
    // further is posted.
    val cloudJsonOrByteArrayOrResponse = try {
        appRepository.cloudAppList(
            appRepository.getCloudUrl(),
            toJson(
                mapOf(
                    "hospitalNo" to appRepository.getWorkInfo()?.data?.regionOrgList?.lastOrNull {
                        // hospitalNo is the orgNo of the last region org whose orgId equals
                        // workingRegionOrgId; if work info is missing or no org matches, the value
                        // is null.
                        it.orgId == appRepository.getWorkInfo()
                            ?.data?.workingRegionOrgId
                    }
                        ?.orgNo,
                    "accountId" to accountId,
                    "hospName" to hospTitle,
                    "hospBaseUrl" to appRepository.getBaseUrl()
                )
            )
        )
    } catch (e: Exception) {
        if (model.isDebug()) {
            e.printStackTrace()
        }
        postResult(ErrorType.HttpError().buildResult(e = e))
        null
    }
    when (cloudJsonOrByteArrayOrResponse) {
        null -> Unit

        is String -> {  // 如果是 String 类型
            val result: XResult<CloudApp> = when {
                // Checks run in order: blank text, then text too large to hold in memory, then
                // large but tolerated text; only text passing all three is parsed.
                cloudJsonOrByteArrayOrResponse.isBlank() -> {
                    ErrorType.BackFormatError.buildResult(
                        json = cloudJsonOrByteArrayOrResponse,
                        e = IllegalArgumentException("返回数据为空")
                    )
                }

                isMemoryOutBigData(cloudJsonOrByteArrayOrResponse) -> {
                    ErrorType.ERROR(message = "数据过大无法解析")
                        .buildResult(e = IllegalStateException("服务端返回数据过大！"))
                }

                // Large data is reported as success with no CloudApp, keeping the raw text and an
                // extra that flags bigData so callers can tell it apart from an empty result.
                isBigData(cloudJsonOrByteArrayOrResponse) -> {
                    //不解析过大数据
                    ErrorType.SUCCESS.buildResult(
                        null,
                        cloudJsonOrByteArrayOrResponse,
                        extra = "{\"bigData\":true}"
                    )
                }

                else -> run parse@{
                    // Parsing logs through libMMCPApiIsDebug, while the network and stream catches
                    // use model.isDebug.
                    val isDebug = libMMCPApiIsDebug
                    val jsonObject: JsonObject
                    val cloudAppBase: XBaseResponse
                    try {
                        // asJsonObject throws IllegalStateException when the top level is an array
                        // or primitive; the second catch maps that to BackFormatError.
                        jsonObject = JsonParser.parseString(cloudJsonOrByteArrayOrResponse).asJsonObject
                        // A missing or non-primitive code becomes -1 and so takes the error
                        // branch. A non-numeric string code makes asInt throw
                        // NumberFormatException, e.g. {"code":"abc"} ends as BackFormatError
                        // through the third catch.
                        val code = jsonObject.get("code")?.takeIf { it.isJsonPrimitive }?.asInt ?: -1
                        val message = jsonObject.get("message")?.takeIf { it.isJsonPrimitive }?.asString
                        // success defaults to false; it is stored in the envelope, but the branch
                        // below is chosen by code alone.
                        val success =
                            jsonObject.get("success")?.takeIf { it.isJsonPrimitive }?.asBoolean ?: false
                        val extra = jsonObject.get("extra")?.takeIf { it.isJsonPrimitive }?.asString
                        // The envelope's data slot stays null; data is read from jsonObject only
                        // after code is known to be 0.
                        cloudAppBase = XBaseResponse(message, code, null, success, extra)
                    } catch (e: JsonParseException) {
                        if (isDebug) {
                            e.printStackTrace()
                        }
                        return@parse ErrorType.BackFormatError.buildResult(
                            json = cloudJsonOrByteArrayOrResponse,
                            e = e
                        )
                    } catch (e: IllegalStateException) {
                        if (isDebug) {
                            e.printStackTrace()
                        }
                        // The original exception is kept as the cause of the
                        // IllegalArgumentException.
                        return@parse ErrorType.BackFormatError.buildResult(
                            json = cloudJsonOrByteArrayOrResponse,
                            e = IllegalArgumentException("返回数据不是JSON对象", e)
                        )
                    } catch (e: NumberFormatException) {
                        if (isDebug) {
                            e.printStackTrace()
                        }
                        return@parse ErrorType.BackFormatError.buildResult(
                            json = cloudJsonOrByteArrayOrResponse,
                            e = e
                        )
                    }
                    when {
                        // Only code 0 counts as success, whatever the success flag says.
                        cloudAppBase.code == 0 -> {
                            try {
                                val data = jsonObject.get("data")
                                val dataClass: Class<*> = CloudApp::class.java
                                // With dataClass set to CloudApp, data is converted by xbaseGson;
                                // an absent data field gives a null CloudApp inside a success
                                // result.
                                val cloudApp: CloudApp? = when (dataClass) {
                                    String::class.java -> when (data) {
                                        null -> null
                                        is JsonPrimitive -> data.asString as CloudApp
                                        else -> data.toString() as CloudApp
                                    }

                                    List::class.java -> {
                                        xbaseGson.fromJson<Any?>(data, typeOf<CloudApp>().javaType) as CloudApp
                                    }

                                    else -> xbaseGson.fromJson(data, CloudApp::class.java)
                                }
                                // The envelope's extra is carried on success and on each parse
                                // failure, so callers keep it in both cases.
                                ErrorType.SUCCESS.buildResult(
                                    cloudApp,
                                    cloudJsonOrByteArrayOrResponse,
                                    extra = cloudAppBase.extra
                                )
                            } catch (e: JsonParseException) {
                                if (isDebug) {
                                    e.printStackTrace()
                                }
                                ErrorType.ParseBackError.buildResult(
                                    json = cloudJsonOrByteArrayOrResponse,
                                    e = e,
                                    extra = cloudAppBase.extra
                                )
                            } catch (e: IllegalStateException) {
                                if (isDebug) {
                                    e.printStackTrace()
                                }
                                ErrorType.ParseBackError.buildResult(
                                    json = cloudJsonOrByteArrayOrResponse,
                                    e = IllegalArgumentException(
                                        "data结构解析失败",
                                        e
                                    ),
                                    extra = cloudAppBase.extra
                                )
                            }
                        }

                        else -> {
                            //外部如果进行自定义拦截执行闭包
                            val interceptType = if (isInterceptor) {
                                // The interceptor receives the parsed envelope and may return an
                                // ErrorType to use instead; a null return, or isInterceptor being
                                // false, falls back to BackServiceError.
                                HttpConfig.failInterceptorCall?.invoke(cloudAppBase)
                            } else {
                                null
                            }
                            if (interceptType != null) {
                                interceptType.buildResult(
                                    json = cloudJsonOrByteArrayOrResponse,
                                    extra = cloudAppBase.extra
                                )
                            } else {
                                // Code 10000 always shows the fixed support text, even when the
                                // server sent a message. Other codes use the server message and
                                // fall back only when it is null; e.g. code 500 with message "x"
                                // yields "x".
                                val message = if (cloudAppBase.code != 10000) {
                                    cloudAppBase.message ?: "服务异常，请联系技术支持"
                                } else {
                                    "服务异常，请联系技术支持"
                                }
                                // BackServiceError keeps the server code, which is -1 when code
                                // was absent.
                                ErrorType.BackServiceError(cloudAppBase.code, message).buildResult(
                                    json = cloudJsonOrByteArrayOrResponse,
                                    extra = cloudAppBase.extra
                                )
                            }
                        }
                    }
                }
            }
            postResult(result)
        }

        is Response<*> -> {
            val response = cloudJsonOrByteArrayOrResponse
            // This check also passes for a null body, which is reported just below as its own
            // BackServiceError carrying the HTTP status.
            if (response.body() is ResponseBody?) {
                try {
                    val data = response.body() as ResponseBody?
                    if (data == null) {
                        postResult(
                            ErrorType.BackServiceError(response.code(), "响应体为空").buildResult()
                        )
                    } else {
                        val inputStream = data.byteStream()
                        val bufferSize = 8192
                        val buffer = ByteArray(bufferSize)
                        val defaultErrorText = "服务数据返回异常"
                        // 30 * 1024 * 1024 = 31,457,280 bytes is the limit for in-memory reads;
                        // file downloads are not limited.
                        val maxSize = (30 * 1024 * 1024).toLong()
                        if (filePath != null) {
                            // The result of mkdirs is not checked, so a directory failure surfaces
                            // as an exception from FileOutputStream and is posted by the outer
                            // catch.
                            filePath.parentFile?.mkdirs()
                            // The body is copied in full even for an error status, because the
                            // status is checked only after the copy; the file is deleted if the
                            // status is not successful.
                            FileOutputStream(filePath).use { fileOutputStream ->
                                while (true) {
                                    // 读取数据块
                                    val bytesRead = inputStream.read(buffer)
                                    if (bytesRead == -1) break // 到达流的末尾
                                    fileOutputStream.write(buffer, 0, bytesRead)
                                }
                            }

                            // 下载完成后的处理
                            if (response.isSuccessful) {
                                // The success data is the File itself, so postResult skips tab
                                // marking.
                                postResult(ErrorType.SUCCESS.buildResult(filePath))
                            } else {
                                // 删除文件，因为下载失败
                                filePath.delete()
                                //响应体通知失败
                                val errorCode = response.code()
                                // An empty HTTP reason phrase falls back to the default error
                                // text.
                                val errorText =
                                    response.message().takeIf { it.isNotEmpty() }
                                        ?: defaultErrorText
                                postResult(
                                    ErrorType.BackServiceError(errorCode, errorText).buildResult()
                                )
                            }
                        } else if (data.contentLength() > maxSize) {
                            //字节流过大异常处理
                            postResult(
                                ErrorType.ERROR().buildResult(e = IllegalStateException("字节流过大"))
                            )
                        } else {
                            // Reached only when contentLength is at most maxSize; contentLength is
                            // -1 when unknown, so the running count below is the guard that always
                            // applies.
                            val byteArrayOutputStream = ByteArrayOutputStream()
                            var bytesWritten = 0L
                            val result: XResult<CloudApp> = run {
                                while (true) {
                                    val bytesRead = inputStream.read(buffer)
                                    if (bytesRead == -1) break
                                    bytesWritten += bytesRead // 累加已写入的字节数
                                    // The count is checked before writing, so the chunk that
                                    // crosses the limit is never buffered. Example: after
                                    // 31,453,184 bytes, a full 8192-byte chunk brings the total to
                                    // 31,461,376, which exceeds 31,457,280 and ends the read with
                                    // an error.
                                    if (bytesWritten > maxSize) {
                                        // 字节流过大异常处理
                                        return@run ErrorType.ERROR()
                                            .buildResult(e = IllegalStateException("字节流过大"))
                                    }
                                    byteArrayOutputStream.write(buffer, 0, bytesRead)
                                }
                                if (response.isSuccessful) {
                                    // The ByteArray success data, like the File case, is not
                                    // marked by postResult.
                                    ErrorType.SUCCESS.buildResult(byteArrayOutputStream.toByteArray())
                                } else {
                                    //响应体通知失败
                                    val errorCode = response.code()
                                    val errorText =
                                        response.message().takeIf { it.isNotEmpty() }
                                            ?: defaultErrorText
                                    ErrorType.BackServiceError(errorCode, errorText).buildResult()
                                }
                            }
                            postResult(result)
                        }
                    }
                } catch (e: Exception) {
                    if (model.isDebug()) {
                        e.printStackTrace()
                    }
                    // Any failure while reading, writing or deleting is posted as BackFormatError,
                    // and the finally block then closes the body on every path, including the
                    // null-body case.
                    postResult(ErrorType.BackFormatError.buildResult(e = e))
                } finally {
                    (response.body() as? ResponseBody)?.close()
                }
            } else {
                // Reached when the Response body is some type other than ResponseBody.
                postResult(
                    ErrorType.ERROR().buildResult(e = IllegalArgumentException("定义返回数据类型不支持"))
                )
            }
        }

        else -> {
            // Any other return type from cloudAppList is rejected with the same unsupported-type
            // error.
            postResult(
                ErrorType.ERROR().buildResult(e = IllegalArgumentException("定义返回数据类型不支持"))
            )
        }
    }
}
