/*
 * Asks the repository for the latest version record of a language code and turns whatever comes
 * back into an XResult, which is resumed into the caller's continuation. A String reply is parsed
 * as a JSON envelope with code, message, success and extra fields, and its data field is mapped to
 * WebVersionVO when code is 0. Other codes go to the optional fail interceptor or become a
 * BackServiceError. A Retrofit Response reply is read as a raw body, either buffered in memory up
 * to 30 MB or streamed into the given file. Each branch ends by resuming resultContinuation with a
 * single result.
 */
package com.tortalix.libmmcpcommon.model

import com.google.gson.JsonPrimitive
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
import com.tortalix.libmmcpcommon.bean.WebVersionVO
import com.google.gson.JsonParser
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import okhttp3.ResponseBody
import retrofit2.Response

internal suspend fun LanguageViewModel.checkUpdateInternal(
    model: IViewModel,
    isInterceptor: Boolean,
    file: File?,
    resultContinuation: CancellableContinuation<XResult>,
    languageCode: String,
) {
    // Typed as Any? because the repository may return a String, a Response or something else, and
    // the type checks below pick the branch. A thrown exception is reported as HttpError and
    // nothing further runs.
    val webVersionData: Any? = try {
        repository.queryLastVersion(languageCode, "winning-web-winex-my-allinone")
    } catch (e: Exception) {
        if (model.isDebug()) {
            e.printStackTrace()
        }
        resultContinuation.resume(ErrorType.HttpError().buildResult(throwable = e))
        return
    }
    if(webVersionData is String) {
        val result = run {
            // A blank string fails as BackFormatError, keeping the raw text as d.
            if (webVersionData.isBlank()) {
                ErrorType.BackFormatError.buildResult(
                    d = webVersionData,
                    throwable = IllegalArgumentException("返回数据为空")
                )
            } else {
                // The memory-out check must come first so oversized text is refused. Otherwise the
                // big-data branch below would accept it unparsed as a SUCCESS carrying the raw
                // string and the bigData ext flag.
                if(webVersionData.isMemoryOutBigData()) {
                    ErrorType.ERROR(msg = "数据过大无法解析").buildResult(
                        throwable = IllegalStateException("服务端返回数据过大！")
                    )
                } else if(webVersionData.isBigData()) {
                    ErrorType.SUCCESS.buildResult(null, d = webVersionData, ext = "{\"bigData\":true}")
                } else {
                    val isDebug = libMMCPApiIsDebug
                    // Destructures a Pair of the root object and the envelope. Each catch leaves
                    // the run block, so the code after it only runs when both exist.
                    val (rootJson, webRoot) = try {
                        // 首先解析JSON数据
                        val parsedWebRoot = JsonParser.parseString(webVersionData).asJsonObject
                        // 解析服务器错误等异常信息：为空,数据HTML,服务器返回非JSON对象,不是期望JSON格式,数字类型转换异常
                        val jsonStatus = (parsedWebRoot.get("code") as? JsonPrimitive)?.asInt ?: -1
                        val jsonMessage = (parsedWebRoot.get("message") as? JsonPrimitive)?.asString
                        val jsonSuccess = (parsedWebRoot.get("success") as? JsonPrimitive)?.asBoolean ?: false
                        // extra is wrapped even when it is null. It is later passed as ext to
                        // every result built from this envelope.
                        val webResponse = (parsedWebRoot.get("extra") as? JsonPrimitive)?.asString.let {
                            XBaseResponse(jsonMessage,jsonStatus,null,jsonSuccess,it)
                        }
                        parsedWebRoot to webResponse
                    } catch (e: JsonSyntaxException) { //数据解析异常
                        if (isDebug) {
                            e.printStackTrace()
                        }
                        return@run ErrorType.BackFormatError.buildResult(
                            d = webVersionData,
                            throwable = e
                        )
                    } catch (e: IllegalStateException) { // 返回数据不是JSON对象
                        if (isDebug) {
                            e.printStackTrace()
                        }
                        return@run ErrorType.BackFormatError.buildResult(
                            d = webVersionData,
                            throwable = IllegalArgumentException("返回数据不是JSON对象", e)
                        )
                    } catch (e: NumberFormatException) { // 数字类型转换异常
                        if (isDebug) {
                            e.printStackTrace()
                        }
                        return@run ErrorType.BackFormatError.buildResult(
                            d = webVersionData,
                            throwable = e
                        )
                    }
                    // 判断服务端是否接收成功
                    if(webRoot.code == 0) {
                        val webVersionBean: WebVersionVO? = try {
                            // Only the data member is mapped, and the resulting nullable bean goes
                            // to SUCCESS as is.
                            xbaseGson.fromJson(rootJson.get("data"),WebVersionVO::class.java)
                        } catch (e: JsonSyntaxException) {
                            if (isDebug) {
                                e.printStackTrace()
                            }
                            //null数据，{}，数据解析异常
                            return@run ErrorType.ParseBackError.buildResult(
                                d = webVersionData,
                                throwable = e,
                                ext = webRoot.extra
                            )
                        } catch (e: IllegalStateException) {
                            if (isDebug) {
                                e.printStackTrace()
                            }
                            //操作成功但data数据错误
                            return@run ErrorType.ParseBackError.buildResult(
                                d = webVersionData,
                                throwable = IllegalArgumentException("data结构解析失败", e),
                                ext = webRoot.extra
                            )
                        }
                        ErrorType.SUCCESS.buildResult(
                            webVersionBean,
                            d = webVersionData,
                            ext = webRoot.extra
                        )
                    } else {
                        // 非0的情况下框架接收错误码的处理
                        // 判断是否走失败拦截器
                        val interceptFailError = if(isInterceptor) HttpConfig.failInterceptorCall?.invoke(webRoot) else null
                        if(interceptFailError != null) {
                            interceptFailError.buildResult(d = webVersionData, ext = webRoot.extra)
                        } else {
                            //逻辑错误或者服务端代码异常
                            ErrorType.BackServiceError(
                                code = webRoot.code,
                                msg = if(webRoot.code != 10000) (webRoot.message ?: "服务异常，请联系技术支持") else "服务异常，请联系技术支持"
                            ).buildResult(d = webVersionData, ext = webRoot.extra)
                        }
                    }
                }
            }
        }
        resultContinuation.resume(result)
    } else if(webVersionData is Response<*>) {
        val response: Response<*> = webVersionData
        // body() is set for successful replies and errorBody() otherwise. Both are read the same
        // way, and success is decided later from raw().isSuccessful.
        val data: Any? = response.body() ?: response.errorBody()
        val result = if(data is ResponseBody) {
            try {
                val responseBody = data
                if (responseBody == null) {
                    ErrorType.BackServiceError(response.raw().code(), "响应体为空").buildResult()
                } else {
                    val stream: InputStream = responseBody.byteStream()
                    // 分块读取 8KB 缓冲区
                    val buffer = ByteArray(8192)
                    val defaultMsg: String = "服务数据返回异常"
                    if(file == null) {
                        // contentLength() can be -1 when the length is unknown, so this pre-check
                        // then passes. The running count in the loop still enforces the same
                        // 31,457,280-byte limit.
                        if(responseBody.contentLength() > 30 * 1024 * 1024L) {
                            ErrorType.ERROR().buildResult(throwable =  IllegalStateException("字节流过大"))
                        } else {
                            val outputStream = ByteArrayOutputStream()
                            var totalBytes = 0L
                            while(true) {
                                val bytesRead = stream.read(buffer)
                                if (bytesRead == -1) {
                                    break
                                } else {
                                    totalBytes += bytesRead
                                    // This exits the whole function after resuming directly, and
                                    // the buffered bytes are dropped. The finally block still
                                    // closes the body.
                                    if (totalBytes > 30 * 1024 * 1024L) {
                                        // 超过30MB上限
                                        resultContinuation.resume(
                                            ErrorType.ERROR().buildResult(
                                                throwable = IllegalStateException("字节流过大")
                                            )
                                        )
                                        return
                                    } else {
                                        outputStream.write(buffer, 0, bytesRead)
                                    }
                                }
                            }
                            if(response.raw().isSuccessful) {
                                // Success carries the raw bytes rather than a parsed object. On a
                                // failure status the bytes are discarded and only the HTTP code
                                // and message are kept.
                                ErrorType.SUCCESS.buildResult(outputStream.toByteArray())
                            } else { //解析服务端异常数据
                                ErrorType.BackServiceError(
                                    code = response.raw().code(),
                                    msg = response.raw().message().ifEmpty { defaultMsg }
                                ).buildResult()
                            }
                        }
                    } else {
                        // 确保父目录存在
                        val parentDir = file.parentFile
                        // The mkdirs result is not checked. If the directory cannot be made,
                        // FileOutputStream throws and the catch turns that into BackFormatError.
                        parentDir?.mkdirs()
                        // use closes the file stream even when a read throws. Unlike the in-memory
                        // path, this one has no size limit.
                        FileOutputStream(file).use { outputStream ->
                            while (true) {
                                val bytesRead = stream.read(buffer)
                                if (bytesRead == -1) {
                                    break
                                } else {
                                    outputStream.write(buffer, 0, bytesRead)
                                }
                            }
                        }
                        // The body is written out in full even for an error status, and the file
                        // is deleted only afterwards.
                        if(response.raw().isSuccessful) {
                            ErrorType.SUCCESS.buildResult(file)
                        } else {
                            // 清理失败的下载文件
                            file.delete()
                            // 解析服务端异常数据
                            ErrorType.BackServiceError(
                                code = response.raw().code(),
                                msg = response.raw().message().ifEmpty { defaultMsg }
                            ).buildResult()
                        }
                    }
                }
            } catch (e: Exception) {
                // Any failure while reading or writing, including I/O errors, becomes
                // BackFormatError with the exception attached.
                if (model.isDebug()) {
                    e.printStackTrace()
                }
                ErrorType.BackFormatError.buildResult(throwable = e)
            } finally {
                // Runs on every path through the try, including the early return after the size
                // limit, so the body is always closed.
                data.close()
            }
        } else {
            // A Response whose payload is not a ResponseBody, for example a converted object, is
            // rejected.
            ErrorType.ERROR().buildResult(throwable = IllegalArgumentException("定义返回数据类型不支持"))
        }
        resultContinuation.resume(result)
    } else if (webVersionData != null) {
        resultContinuation.resume(
            ErrorType.ERROR().buildResult(throwable = IllegalArgumentException("定义返回数据类型不支持"))
        )
        return
    } else {
        resultContinuation.resume(
            ErrorType.BackFormatError.buildResult(throwable = IllegalArgumentException("返回数据为空"))
        )
    }
}
