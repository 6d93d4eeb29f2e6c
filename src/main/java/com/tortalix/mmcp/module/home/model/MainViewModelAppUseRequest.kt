/*
 * Runs one app-use request through viewModel.repository.getUseApp(json), turns whatever comes back
 * (an exception, null, a String or a Response) into an XResult, and publishes it as the app list.
 * String bodies go through parseResponse; other bodies go through downloadResponse, which reads
 * them into memory or into filePath. Each outcome ends with publishAppUse followed by
 * viewModel.unlockThrottle on homeRefreshThrottle. The unlock call gets a flag saying whether the
 * result is XResult.SUCCESS.
 */
package com.tortalix.mmcp.module.home.model

import com.google.gson.JsonObject
import com.google.gson.JsonSyntaxException
import com.tortalix.libbase.base.state.ErrorType
import com.tortalix.libbase.base.state.XResult
import com.tortalix.libmmcpapi.api.HttpConfig
import com.tortalix.libmmcpapi.api.bean.XBaseResponse
import com.tortalix.libmmcpapi.api.util.isBigData
import com.tortalix.libmmcpapi.api.util.isMemoryOutBigData
import com.tortalix.libmmcpapi.api.util.libMMCPApiIsDebug
import com.tortalix.libmmcpapi.api.util.xbaseGson
import com.tortalix.libmmcpapi.api.viewmodel.IViewModel
import com.tortalix.libmmcpcommon.bean.App
import com.google.gson.JsonParser
import okhttp3.ResponseBody
import retrofit2.Response
import java.io.ByteArrayOutputStream
import java.io.File
import kotlin.reflect.jvm.javaType
import kotlin.reflect.typeOf

/**
 * isInterceptor lets non-zero response codes go to HttpConfig.failInterceptorCall. A null filePath
 * keeps a body in memory, and a non-null one streams it to that file.
 */
class MainViewModelAppUseRequest(
    private val model: IViewModel,
    private val isInterceptor: Boolean,
    private val filePath: File?,
    private val viewModel: MainViewModel,
    private val json: String,
) {

    /**
     * Each early return below has already published a result and unlocked the throttle, so later
     * steps run only for a non-null Response.
     */
    suspend operator fun invoke() {
        val post: Any?
        try {
            post = viewModel.repository.getUseApp(json)
        } catch (e: Exception) {
            if (model.isDebug()) {
                e.printStackTrace()
            }
            val res = ErrorType.HttpError().buildResult(
                exception = e
            )
            publishAppUse(res)
            viewModel.unlockThrottle(viewModel.homeRefreshThrottle, res is XResult.SUCCESS)
            return
        }

        if (post == null) {
            val res = ErrorType.BackFormatError.buildResult(
                exception = IllegalArgumentException("返回数据为空")
            )
            publishAppUse(res)
            viewModel.unlockThrottle(viewModel.homeRefreshThrottle, res is XResult.SUCCESS)
            return
        }

        // A String is taken as the raw body text and run through code and data parsing.
        if (post is String) {
            val res = parseResponse(post)
            publishAppUse(res)
            viewModel.unlockThrottle(viewModel.homeRefreshThrottle, res is XResult.SUCCESS)
            return
        }

        // Any other non-Response type is rejected as unsupported.
        val response = post as? Response<*> ?: run {
            val res = ErrorType.ERROR().buildResult(
                exception = IllegalArgumentException("定义返回数据类型不支持")
            )
            publishAppUse(res)
            viewModel.unlockThrottle(viewModel.homeRefreshThrottle, res is XResult.SUCCESS)
            return
        }

        // Only a null value or a ResponseBody from a() can be streamed; any other type is
        // rejected.
        if (response.a() == null || response.a() is ResponseBody) {
            downloadResponse(response)
        } else {
            val res = ErrorType.ERROR().buildResult(
                exception = IllegalArgumentException("定义返回数据类型不支持")
            )
            publishAppUse(res)
            viewModel.unlockThrottle(viewModel.homeRefreshThrottle, res is XResult.SUCCESS)
        }
    }

    /**
     * On FAIL, the list already in appUseState is kept if it is non-empty, so an error does not
     * wipe shown apps; otherwise the list is just appInfoMore. On SUCCESS, a List in data gets
     * appInfoMore appended, so 3 apps publish as 4 items with appInfoMore last. Data that is not a
     * List, such as a ByteArray, a File or null, publishes only appInfoMore.
     */
    @Suppress("UNCHECKED_CAST")
    private fun publishAppUse(result: XResult<*>) {
        val fallback = listOf(viewModel.appInfoMore)
        val items = when (result) {
            is XResult.FAIL -> viewModel.appUseState.getSuccessValue()?.takeIf { it.isNotEmpty() } ?: fallback
            is XResult.SUCCESS -> (result.data as? List<App>)?.plus(viewModel.appInfoMore) ?: fallback
        }
        viewModel.appUseState.postSuccess(items)
    }

    private fun parseResponse(content: String): XResult<*> {
        if (content.isBlank()) {
            return ErrorType.BackFormatError.buildResult(
                errorMsg = content,
                exception = IllegalArgumentException("返回数据为空")
            )
        }

        // The too-large check runs before the bigData check, so content that is too large fails
        // instead of being passed on as bigData.
        if (content.isMemoryOutBigData()) {
            return ErrorType.ERROR(message = "数据过大无法解析").buildResult(
                exception = IllegalStateException("服务端返回数据过大！")
            )
        }

        // bigData content counts as success but carries null data, so publishAppUse shows only
        // appInfoMore.
        if (content.isBigData()) {
            return ErrorType.SUCCESS.buildResult(
                originData = null,
                errorMsg = content,
                extra = """{"bigData":true}""",
            )
        }

        val isDebug = libMMCPApiIsDebug
        // obj is set inside the try; every catch branch returns, so obj is assigned whenever the
        // code below runs.
        val obj: JsonObject
        val baseResponse: XBaseResponse = try {
            val parsed = JsonParser.parseString(content)
            obj = parsed.g()
            // Fields that are missing or fail the l() check fall back to defaults. code becomes -1
            // and success becomes false, so a body with no code field is treated as a service
            // error.
            val code = obj.q("code")?.takeIf { it.l() }?.e() ?: -1
            val message = obj.q("message")?.takeIf { it.l() }?.k()
            val success = obj.q("success")?.takeIf { it.l() }?.a() ?: false
            val extra = obj.q("extra")?.takeIf { it.l() }?.k()
            XBaseResponse(
                message = message,
                code = code,
                data = null,
                success = success,
                extra = extra
            )
        } catch (e: JsonSyntaxException) {
            if (isDebug) {
                e.printStackTrace()
            }
            return ErrorType.BackFormatError.buildResult(
                errorMsg = content,
                exception = e
            )
        } catch (e: IllegalStateException) {
            if (isDebug) {
                e.printStackTrace()
            }
            return ErrorType.BackFormatError.buildResult(
                errorMsg = content,
                exception = IllegalArgumentException("返回数据不是JSON对象", e)
            )
        } catch (e: NumberFormatException) {
            if (isDebug) {
                e.printStackTrace()
            }
            return ErrorType.BackFormatError.buildResult(
                errorMsg = content,
                exception = e
            )
        }

        // Only code 0 reads data; the success field parsed above plays no part in this decision.
        if (baseResponse.code == 0) {
            try {
                val dataElement = obj.q("data")
                // data is deserialized as List<App>, and a null result is passed on as null data.
                val parsedData = xbaseGson.d<Any>(
                    dataElement,
                    typeOf<List<App>>().javaType
                ) as List<App>?
                return ErrorType.SUCCESS.buildResult(
                    originData = parsedData,
                    errorMsg = content,
                    extra = baseResponse.extra
                )
            } catch (e: JsonSyntaxException) {
                if (isDebug) {
                    e.printStackTrace()
                }
                return ErrorType.ParseBackError.buildResult(
                    errorMsg = content,
                    exception = e,
                    extra = baseResponse.extra
                )
            } catch (e: IllegalStateException) {
                if (isDebug) {
                    e.printStackTrace()
                }
                return ErrorType.ParseBackError.buildResult(
                    errorMsg = content,
                    exception = IllegalArgumentException("data结构解析失败", e),
                    extra = baseResponse.extra
                )
            }
        }

        // When enabled and failInterceptorCall returns a non-null ErrorType, that type builds the
        // result and the default service error below is skipped.
        if (isInterceptor) {
            HttpConfig.failInterceptorCall?.invoke(baseResponse)?.let {
                return it.buildResult(
                    errorMsg = content,
                    extra = baseResponse.extra
                )
            }
        }

        var msg = baseResponse.message
        // Code 10000 always replaces the server message with the fixed text, which is also used
        // when message is null. For example, code -1 with no message gives BackServiceError(-1,
        // fixed text).
        if (baseResponse.code == 10000) {
            msg = "服务异常，请联系技术支持"
        }
        return ErrorType.BackServiceError(baseResponse.code, msg ?: "服务异常，请联系技术支持").buildResult(
            errorMsg = content,
            extra = baseResponse.extra
        )
    }

    /**
     * The finally block closes the ResponseBody on every path, including early returns and
     * exceptions.
     */
    private suspend fun downloadResponse(response: Response<*>) {
        try {
            val raw = response.a()
            // A null value here still yields a BackServiceError built from b().
            if (raw == null) {
                val res = ErrorType.BackServiceError(response.b(), "响应体为空").buildResult()
                publishAppUse(res)
                viewModel.unlockThrottle(viewModel.homeRefreshThrottle, res is XResult.SUCCESS)
                return
            }

            val input = (raw as ResponseBody).byteStream()
            val buffer = ByteArray(8 * 1024)
            val duplicateFile = filePath
            // The in-memory branch checks contentLength first and then counts bytes as they are
            // read. The second check is needed because contentLength can be -1 when the size is
            // unknown. The limit is 30 × 1024 × 1024 = 31,457,280 bytes, read in 8 KiB chunks.
            if (duplicateFile == null) {
                // Bodies kept in memory are limited to 30 MiB.
                if (raw.contentLength() > 30 * 1024 * 1024) {
                    val res = ErrorType.ERROR().buildResult(
                        exception = IllegalStateException("字节流过大")
                    )
                    publishAppUse(res)
                    viewModel.unlockThrottle(viewModel.homeRefreshThrottle, res is XResult.SUCCESS)
                    return
                }
                val output = ByteArrayOutputStream()
                var total = 0L
                var read: Int
                while (input.read(buffer).also { read = it } != -1) {
                    total += read.toLong()
                    if (total > 30 * 1024 * 1024) {
                        val res = ErrorType.ERROR().buildResult(
                            exception = IllegalStateException("字节流过大")
                        )
                        publishAppUse(res)
                        viewModel.unlockThrottle(viewModel.homeRefreshThrottle, res is XResult.SUCCESS)
                        return
                    }
                    output.write(buffer, 0, read)
                }
                // Bytes are fully read before c() is checked. A success result carries a
                // ByteArray, so the published list is only appInfoMore.
                val res = if (response.c()) {
                    ErrorType.SUCCESS.buildResult(
                        originData = output.toByteArray()
                    )
                } else {
                    ErrorType.BackServiceError(response.b(), response.d().ifEmpty { "服务数据返回异常" }).buildResult()
                }
                publishAppUse(res)
                viewModel.unlockThrottle(viewModel.homeRefreshThrottle, res is XResult.SUCCESS)
                return
            }

            val fileToWrite = duplicateFile
            // Missing parent directories are created. The file copy has no size limit and
            // overwrites any existing file.
            fileToWrite.parentFile?.mkdirs()
            fileToWrite.outputStream().use { output ->
                var read: Int
                while (input.read(buffer).also { read = it } != -1) {
                    output.write(buffer, 0, read)
                }
            }

            val res = if (response.c()) {
                ErrorType.SUCCESS.buildResult(
                    originData = fileToWrite
                )
            } else {
                // When c() is false, the written file is deleted so a failed response leaves no
                // file behind.
                fileToWrite.delete()
                ErrorType.BackServiceError(response.b(), response.d().ifEmpty { "服务数据返回异常" }).buildResult()
            }
            publishAppUse(res)
            viewModel.unlockThrottle(viewModel.homeRefreshThrottle, res is XResult.SUCCESS)
        } catch (e: Exception) {
            if (model.isDebug()) {
                e.printStackTrace()
            }
            // Any exception here, including I/O errors while reading or writing, is reported as
            // BackFormatError.
            val res = ErrorType.BackFormatError.buildResult(
                exception = e
            )
            publishAppUse(res)
            viewModel.unlockThrottle(viewModel.homeRefreshThrottle, res is XResult.SUCCESS)
        } finally {
            (response.a() as ResponseBody?)?.close()
        }
    }
}
