/*
 * Requests the cloud app list for the current working organization and posts exactly one XResult
 * to the view model's newCloudAppListState. The invoke operator builds a parameter map from the
 * repository's work info, calls cloudAppList, and branches on the runtime type of what comes back.
 * A Retrofit Response whose body is a ResponseBody goes through readBody, which either buffers the
 * bytes in memory or streams them to filePath. A String goes through parseString, which checks the
 * JSON envelope and decodes its data field into a CloudApp. If the request throws, an HttpError
 * result is posted instead and nothing else runs.
 */
package com.tortalix.libmmcpcommon.model

import com.google.gson.JsonObject
import com.google.gson.JsonParseException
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
import retrofit2.Response
import okhttp3.ResponseBody
import com.google.gson.JsonParser
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream

// region Private
/**
 * 请求云应用列表，并将结果发送到 newCloudAppListState
 */
private data class NewCloudAppListRequest(
    val viewModel: IViewModel,
    val isInterceptor: Boolean,
    val filePath: File? = null,
    private val cloudViewModel: CloudViewModel,
    private val accountId: String,
) {
    /**
     * 30 MiB, which is 31,457,280 bytes; it caps only the in-memory branch of readBody, and writes
     * to filePath have no limit.
     */
    private val byteLimit: Long = 1024L * 1024L * 30L

    /**
     * Creating missing parent directories lets FileOutputStream open a file in a folder that does
     * not exist yet; when there is no parent the call does nothing, and the mkdirs result is not
     * checked.
     */
    private fun File.autoCreateParentDir() {
        parentFile?.mkdirs()
    }

    /**
     * The checks run in a fixed order: blank text, then the out-of-memory size test, then the
     * big-data test, then the envelope, and only then the data field.
     */
    private fun parseString(data: String): XResult<*> {
        if (data.isBlank()) {
            // 返回数据为空
            return ErrorType.BackFormatError.buildResult(
                rawData = data,
                cause = IllegalArgumentException("返回数据为空")
            )
        }

        // This runs before isBigData, so text that meets both tests is rejected rather than passed
        // on.
        if (data.isMemoryOutBigData) {
            // 服务端返回数据过大！
            return ErrorType.ERROR(message = "数据过大无法解析").buildResult(
                cause = IllegalStateException("服务端返回数据过大！")
            )
        }
        // 如果是大数据块，不进行解析并继续向后传递
        if (data.isBigData()) {
            // The caller gets null data with the raw text, and extra carries the bigData marker so
            // it can tell this case from a parsed one.
            return ErrorType.SUCCESS.buildResult(data = null, rawData = data, extra = """{"bigData":true}""")
        }

        val isDebug = libMMCPApiIsDebug
        // It is declared outside the try so the code-0 branch can read it later; every catch
        // returns, so it is always assigned past this point.
        val jsonObject: JsonObject
        // 解析基础数据
        val baseData = try {
            // asJsonObject throws IllegalStateException when the top level is valid JSON but not
            // an object, for example an array, which is caught below.
            jsonObject = JsonParser.parseString(data).asJsonObject
            // Fields that are missing or not primitives fall back to defaults: success becomes
            // false and code becomes -1. Since -1 is not 0, an envelope without a code ends in the
            // error branch.
            XBaseResponse(
                extra = jsonObject["extra"]?.takeIf { it.isJsonPrimitive }?.asString,
                success = jsonObject["success"]?.takeIf { it.isJsonPrimitive }?.asBoolean
                    ?: false,
                message = jsonObject["message"]?.takeIf { it.isJsonPrimitive }?.asString,
                code = jsonObject["code"]?.takeIf { it.isJsonPrimitive }?.asInt ?: -1,
                data = null,
            )
        } catch (e: JsonParseException) {
            if (isDebug) {
                e.printStackTrace()
            }
            // 返回数据格式错误
            return ErrorType.BackFormatError.buildResult(
                rawData = data,
                cause = e,
            )
        } catch (e: IllegalStateException) {
            if (isDebug) {
                e.printStackTrace()
            }
            // 返回数据格式错误
            return ErrorType.BackFormatError.buildResult(
                rawData = data,
                cause = IllegalArgumentException("返回数据不是JSON对象", e),
            )
        } catch (e: NumberFormatException) {
            if (isDebug) {
                e.printStackTrace()
            }
            // 返回数据格式错误
            return ErrorType.BackFormatError.buildResult(
                rawData = data,
                cause = e,
            )
        }
        // 以baseData里的code == 0的结果继续解析，其他的结果认为服务器没有提供数据
        if (baseData.code == 0) {
            try {
                // If the envelope has no data field, Gson returns null for a null element, so the
                // result is SUCCESS with null data.
                val response = xbaseGson.fromJson(jsonObject["data"], CloudApp::class.java)
                return ErrorType.SUCCESS.buildResult(
                    data = response,
                    rawData = data,
                    extra = baseData.extra,
                )
            } catch (e: JsonParseException) {
                if (isDebug) {
                    e.printStackTrace()
                }
                // 返回格式解析异常
                return ErrorType.ParseBackError.buildResult(
                    rawData = data,
                    extra = baseData.extra,
                    cause = e,
                )
            } catch (e: IllegalStateException) {
                if (isDebug) {
                    e.printStackTrace()
                }
                // 返回格式解析异常
                return ErrorType.ParseBackError.buildResult(
                    rawData = data,
                    extra = baseData.extra,
                    cause = IllegalArgumentException("data结构解析失败", e),
                )
            }
        } else if (isInterceptor) {
            // 进行异常拦截器调用
            val type = HttpConfig.failInterceptorCall?.invoke(baseData)
            // 有拦截到异常，返回结果
            if (type != null) {
                // The interceptor is consulted only when isInterceptor is set and code is not 0; a
                // null answer falls through to the generic service error.
                return type.buildResult(extra = baseData.extra, rawData = data)
            }
        }

        // Code 10000 always gets the fixed text and ignores the server message; any other code
        // uses the server message and falls back to the same text only when it is null.
        val message = if (baseData.code == 10000) "服务异常，请联系技术支持"
        else baseData.message ?: "服务异常，请联系技术支持"
        return ErrorType.BackServiceError(message = message, code = baseData.code).buildResult(
            extra = baseData.extra,
            rawData = data,
        )
    }

    private fun readBody(
        response: Response<*>,
    ): XResult<*> {
        // A missing body fails here with the HTTP status code before any stream is opened.
        val body = response.body() as ResponseBody?
            ?: return ErrorType.BackServiceError(code = response.code(), message = "响应体为空").buildResult()
        val stream = body.byteStream()
        val bufferSize = 8192
        val buffer = ByteArray(bufferSize)
        return if (filePath == null) {
            // contentLength is -1 when the length is unknown, so this pre-check passes and the
            // running total in the loop enforces the limit.
            val conLen = body.contentLength()
            if (conLen > byteLimit) return ErrorType.ERROR().buildResult(
                cause = IllegalStateException("字节流过大")
            )
            val charData = ByteArrayOutputStream()
            var charDataLen = 0L
            while (true) {
                val len = stream.read(buffer)
                if (len == -1) break
                charDataLen += len
                // With a total of exactly 31,457,280 bytes the body is accepted; one byte more
                // fails even if the header promised less.
                if (charDataLen > byteLimit) {
                    return ErrorType.ERROR().buildResult(
                        cause = IllegalStateException("字节流过大")
                    )
                }
                charData.write(buffer, 0, len)
            }
            // Error bodies are read in full before the status is checked, and on a non-2xx
            // response the bytes are thrown away.
            if (response.isSuccessful) {
                ErrorType.SUCCESS.buildResult(data = charData.toByteArray())
            } else {
                backServiceError(response)
            }
        } else {
            filePath.autoCreateParentDir()
            FileOutputStream(filePath).use { fileOutputStream ->
                while (true) {
                    val len = stream.read(buffer)
                    if (len == -1) break
                    fileOutputStream.write(buffer, 0, len)
                }
            }
            if (response.isSuccessful) {
                ErrorType.SUCCESS.buildResult(data = filePath)
            } else {
                // On an error status the body was already written, so the file is removed and no
                // error page is left at filePath.
                filePath.delete()
                backServiceError(response)
            }
        }
    }

    /**
     * An empty reason phrase is treated as missing, which gives the fallback text.
     */
    private fun backServiceError(response: Response<*>): XResult<*> {
        val message = response.message()
            .takeIf { it.isNotEmpty() }
        return ErrorType.BackServiceError(
            code = response.code(),
            message = message ?: "服务数据返回异常",
        ).buildResult()
    }
    // endregion

    suspend operator fun invoke() {
        // The value is typed Any? because the actual return type of cloudAppList is only known at
        // runtime and is checked below.
        val temp: Any? = try {
            // 构建请求参数体
            val paramJson = with(cloudViewModel.appRepository) {
                // If no entry matches the working org id, hospital is null and hospitalNo is sent
                // as null; when several match, the last one wins.
                val hospital = getWorkInfo()?.data?.regionOrgList?.findLast {
                    it.orgId == getWorkInfo()?.data?.workingRegionOrgId
                }
                cloudUrl to mapOf(
                    "hospitalNo" to hospital?.orgNo,
                    "accountId" to accountId,
                    "hospName" to cloudViewModel.hospTitle,
                    "hospBaseUrl" to baseUrl,
                )
            }
            val (baseUrl, paramMap) = paramJson
            val paramJson2 = paramMap.toJson()
            cloudViewModel.appRepository.cloudAppList(baseUrl, paramJson2)
        } catch (e: Exception) {
            if (viewModel.isDebug) e.printStackTrace()
            val failure = ErrorType.HttpError().buildResult(
                cause = e,
            )
            failure.markCloud()
            cloudViewModel.newCloudAppListState.post(failure)
            null
        }
        // A null here means either the failure was already posted in the catch or cloudAppList
        // returned null, in which case nothing is posted.
        if (temp == null) return

        // region 处理返回结果
        // 判断返回结果
        val response = when (temp) {
            // 正常返回
            is Response<*> -> {
                // The nullable pattern also matches a null body, so readBody handles that case
                // with its own error.
                when (temp.body()) {
                    // 流数据，读取、打标或发送出错时按返回格式错误处理
                    is ResponseBody? -> try {
                        // This branch posts its result and returns early, yet the finally still
                        // closes the body; if reading or posting throws, a BackFormatError is
                        // posted below.
                        val result = readBody(temp)
                        result.markCloud()
                        cloudViewModel.newCloudAppListState.post(result)
                        return
                    } catch (e: Exception) {
                        if (viewModel.isDebug) e.printStackTrace()
                        ErrorType.BackFormatError.buildResult(cause = e)
                    } finally {
                        (temp.body() as ResponseBody?)?.close()
                    }
                    // 其它返回类型不支持
                    else -> ErrorType.ERROR().buildResult(
                        cause = IllegalArgumentException("定义返回数据类型不支持")
                    )
                }
            }
            // 正常返回
            is String -> parseString(temp)
            else -> ErrorType.ERROR().buildResult(
                cause = IllegalArgumentException("定义返回数据类型不支持")
            )
        }
        // endregion
        // 请求完成打标
        response.markCloud()
        // This is the single post for the String, unsupported-type and read-failure branches.
        cloudViewModel.newCloudAppListState.post(response)
    }

    internal fun XResult<*>.markCloud() {
        // 请求完成打标，仅在成功时打标
        if (isSuccessful) {
            // Only successful results are touched; data that is not a CloudApp, such as a byte
            // array or a file, is left as it is.
            val data = (this as XResult.SUCCESS<*>).data as? CloudApp
            // Each tab's cloud flag is set in place on the decoded object; a null appTabs list
            // leaves it unchanged.
            data?.appTabs?.forEach {
                it.cloud = true
            }
        }
    }
}
