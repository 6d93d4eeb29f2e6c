/*
 * Fetches the language list from the repository and turns the reply into a result posted to
 * languageItemsState through the local postResult helper. A String reply is checked for blankness
 * and size, then its header fields are read; only code 0 leads to decoding data as a list of
 * LanguageItemDTO, while other codes go through the optional fail interceptor or become a service
 * error. A k0_2 reply whose a() is a ResponseBody is streamed either into memory, capped at 30MB,
 * or into the given file. Apart from a null reply, each path ends by calling postResult, and other
 * reply types are reported as unsupported.
 */
package com.tortalix.libmmcpcommon.model

import com.google.gson.q
import com.google.gson.s_2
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
import com.tortalix.libmmcpcommon.bean.LanguageItemDTO
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import kotlin.reflect.jvm.javaType
import kotlin.reflect.typeOf
import okhttp3.ResponseBody
import retrofit2.k0_2
import app.util.a_2

/**
 *  执行语言列表请求流程
 */
internal suspend fun LanguageViewModel.loadLanguageItemsRequest(
    model:IViewModel,
    isInterceptor: Boolean,
    file: File?
) {
    /**
     *  通知xresult结果
     */
    fun postResult(result: XResult) {
        when (result) {
            is XResult.SUCCESS -> {
                // Because of erasure the safe cast checks only for List, not the element type, so
                // only a null or non-List value becomes null here.
                val data = (result.data as? List<LanguageItemDTO>)
                // An empty list also counts as failure, so languageItemsState gets a success only
                // with a non-empty list; any SUCCESS whose data is not a non-empty List is posted
                // as a failure.
                if (data.isNullOrEmpty()) languageItemsState.postFail("获取语言列表失败")
                else languageItemsState.postSuccess(data)
            }

            is XResult.FAIL -> {
                // Whatever detail the FAIL result carries is dropped; the UI sees the same message
                // as for an empty list.
                languageItemsState.postFail("获取语言列表失败")
            }
        }
    }

    /**
     *  定义网络请求
     */
    val req = try {
        // Any exception thrown while issuing the request is reported as HttpError and the function
        // returns at once, so nothing below runs without a req.
        repository.queryLanguageItems()
    }catch (e: Exception) {
        if (model.isDebug()) e.printStackTrace()
        postResult(
            ErrorType.HttpError().buildResult(
                error = e,
            )
        )
        return
    }
    // A null reply ends the call without posting any result.
    if (req == null) return
    /**
     * 处理请求数据
     */
    when (req) {
        /**
         * 标准数据
         */
        is String -> {
            val returnString = req
            /**
             * 解析网络返回数据，校验失败则生成失败结果
             */
            val resultXResult: XResult = when {
                // The checks run in this order, so a string that matches both size checks is
                // reported as an error rather than passed on as big data.
                returnString.isBlank() -> ErrorType.BackFormatError.buildResult(
                    strBody = returnString,
                    error = IllegalArgumentException("返回数据为空")
                )

                isMemoryOutBigData(returnString) -> ErrorType.ERROR(msg = "数据过大无法解析").buildResult(
                    error = IllegalStateException("服务端返回数据过大！")
                )

                // Big data is built as SUCCESS with null data, the raw string and a bigData flag
                // in extra; since data is null, postResult posts it as a failure.
                isBigData(returnString) -> ErrorType.SUCCESS.buildResult(
                    data = null,
                    strBody = returnString,
                    extra = "{\"bigData\":true}"
                )

                else -> run parse@{
                    val isDebug = libMMCPApiIsDebug
                    val json: q
                    val xb: XBaseResponse
                    /**
                     * 解析返回数据的头部信息
                     */
                    try {
                        // json and xb are declared as unassigned vals above because they are
                        // assigned only when this whole block succeeds; each catch instead returns
                        // BackFormatError carrying the raw string.
                        json = a_2.i(returnString).g()
                        // Fields that are missing or fail the check fall back: code to -1, success
                        // to false, message and extra to null; for example a reply with no code
                        // field gets code -1 and goes to the error branch.
                        val code = json.q("code")?.takeIf { it.l() }?.e() ?: -1
                        val message = json.q("message")?.takeIf { it.l() }?.k()
                        val success = json.q("success")?.takeIf { it.l() }?.a() ?: false
                        val extra = json.q("extra")?.takeIf { it.l() }?.k()
                        xb = XBaseResponse(message, code, null, success, extra)
                    } catch (e: JsonSyntaxException) {
                        if (isDebug) e.printStackTrace()
                        return@parse ErrorType.BackFormatError.buildResult(
                            strBody = returnString,
                            error = e
                        )
                    } catch (e: IllegalStateException) {
                        if (isDebug) e.printStackTrace()
                        return@parse ErrorType.BackFormatError.buildResult(
                            strBody = returnString,
                            error = IllegalArgumentException("返回数据不是JSON对象", e)
                        )
                    } catch (e: NumberFormatException) {
                        if (isDebug) e.printStackTrace()
                        return@parse ErrorType.BackFormatError.buildResult(
                            strBody = returnString,
                            error = e
                        )
                    }
                    // Only code 0 leads to decoding data; the success flag read above is not
                    // consulted here.
                    if (xb.code == 0) {
                        /**
                         * 如果返回数据非错误的话 解析data信息
                         */
                        try {
                            val data = json.q("data")
                            val parsed = if (List::class == String::class) {
                                when (data) {
                                    null -> null
                                    is s_2 -> data.k() as List<LanguageItemDTO>
                                    else -> data.toString() as List<LanguageItemDTO>
                                }
                            } else if (List::class == List::class) {
                                // The full generic type List<LanguageItemDTO> is built with typeOf
                                // and passed as a Java Type, which keeps the element type that
                                // List::class.java alone would lose.
                                xbaseGson.d<Any>(data, typeOf<List<LanguageItemDTO>>().javaType) as List<LanguageItemDTO>?
                            } else {
                                xbaseGson.c(data, List::class.java)
                            }
                            // The header's extra is carried into both the success result and the
                            // parse-failure results below.
                            ErrorType.SUCCESS.buildResult(
                                data = parsed,
                                strBody = returnString,
                                extra = xb.extra
                            )
                        } catch (e: JsonSyntaxException) {
                            if (isDebug) e.printStackTrace()
                            // Errors while decoding data become ParseBackError, kept apart from
                            // the BackFormatError used for header errors.
                            ErrorType.ParseBackError.buildResult(
                                strBody = returnString,
                                error = e,
                                extra = xb.extra
                            )
                        } catch (e: IllegalStateException) {
                            if (isDebug) e.printStackTrace()
                            ErrorType.ParseBackError.buildResult(
                                strBody = returnString,
                                error = IllegalArgumentException("data结构解析失败", e),
                                extra = xb.extra
                            )
                        }
                    } else {
                        /**
                         * 失败拦截器可自定义错误类型
                         */
                        if (isInterceptor) {
                            // The interceptor runs only when isInterceptor is set; a null return
                            // falls through to the default service error.
                            val type = HttpConfig.failInterceptorCall?.invoke(xb)
                            if (type != null) {
                                return@parse type.buildResult(
                                    strBody = returnString,
                                    extra = xb.extra
                                )
                            }
                        }
                        // Code 10000 always gets the fixed support message even when the server
                        // sent one; other codes use the server message, or the same fixed text
                        // when it is null.
                        val message = if (xb.code == 10000) "服务异常，请联系技术支持"
                        else xb.message ?: "服务异常，请联系技术支持"
                        ErrorType.BackServiceError(xb.code, message).buildResult(
                            strBody = returnString,
                            extra = xb.extra
                        )
                    }
                }
            }
            /**
             * 回调结果给UI层
             */
            postResult(resultXResult)
            return
        }
        /**
         * 原始返回数据
         */
        is k0_2<*> -> {
            /**
             * 判定定义数据结构是否为字节流
             */
            if (req.a() is ResponseBody) {
                // Reading, writing and posting share one try, so a stream or file failure becomes
                // BackFormatError, and finally closes the body on every path.
                try {
                    val body = req.a() as ResponseBody?
                    val result = if (body == null) {
                        // A null body is reported as BackServiceError without reading anything.
                        ErrorType.BackServiceError(req.b(), "响应体为空").buildResult()
                    } else {
                        /**
                         * 大文件字节流
                         */
                        val byteStream = body.byteStream()
                        // The same 8 KB buffer serves both the in-memory path and the file path.
                        val buffer = ByteArray(8 * 1024)
                        val defaultMessage = "服务数据返回异常"
                        if (file == null) {
                            /**
                             *  读入内存检查大小（上限30MB）
                             */
                            if (body.contentLength() > 31457280L) {
                                // 31457280 is 30 × 1024 × 1024; a declared length above it is
                                // refused before any byte is read, while an unknown length of -1
                                // passes, which is why the loop below also counts bytes.
                                ErrorType.ERROR().buildResult(
                                    error = IllegalStateException("字节流过大")
                                )
                            } else {
                                //bytearray 流输出
                                val bos = ByteArrayOutputStream()
                                var totalIn = 0L
                                var tooLarge = false
                                while (true) {
                                    val read = byteStream.read(buffer)
                                    if (read == -1) break
                                    totalIn += read

                                    // The total includes the chunk just read, so the loop stops as
                                    // soon as the cap is passed and that chunk is never written;
                                    // for example 31457000 bytes followed by an 8192-byte chunk
                                    // gives 31465192 and aborts.
                                    if (totalIn > 31457280L) {
                                        tooLarge = true
                                        break
                                    }

                                    bos.write(buffer, 0, read)
                                }
                                if (tooLarge) {
                                    ErrorType.ERROR().buildResult(
                                        error = IllegalStateException("字节流过大")
                                    )
                                } else if (req.c()) {
                                    // The bytes are returned only when req.c() holds; otherwise
                                    // they are dropped and a service error is built instead.
                                    ErrorType.SUCCESS.buildResult(
                                        data = bos.toByteArray(),
                                    )
                                } else {
                                    ErrorType.BackServiceError(
                                        req.b(),
                                        req.d().let {
                                            // An empty string from req.d() is replaced by the
                                            // default message.
                                            if (it.isEmpty()) defaultMessage
                                            else it
                                        }
                                    ).buildResult()
                                }
                            }
                        } else {
                            // Parent directories are created first so FileOutputStream can open a
                            // path in a new folder; an existing file at that path is overwritten.
                            file.parentFile?.mkdirs()
                            // IO写文件
                            FileOutputStream(file).use { fos ->
                                while (true) {
                                    val read = byteStream.read(buffer)
                                    if (read == -1) break
                                    fos.write(buffer, 0, read)
                                }
                            }
                            // The whole body is written before the status is checked, so the
                            // failure branch deletes the file to keep an error body from staying
                            // on disk as if it were the download.
                            if (req.c()) {
                                ErrorType.SUCCESS.buildResult(
                                    data = file
                                )
                            } else {
                                file.delete()
                                ErrorType.BackServiceError(
                                    req.b(),
                                    req.d().let {
                                        if (it.isEmpty()) defaultMessage
                                        else it
                                    }
                                ).buildResult()
                            }
                        }
                    }
                    postResult(result)
                } catch (e: Exception) {
                    // Any exception in this block, including IO errors while streaming, is
                    // reported as BackFormatError.
                    if (model.isDebug()) e.printStackTrace()
                    postResult(
                        ErrorType.BackFormatError.buildResult(
                            error = e,
                        )
                    )
                } finally {
                    (req.a() as ResponseBody?)?.close()
                }
                return
            } else {
                /**
                 * 定义返回数据类型不支持
                 */
                postResult(
                    ErrorType.ERROR().buildResult(
                        error = IllegalArgumentException("定义返回数据类型不支持")
                    )
                )
                // A k0_2 whose a() is not a ResponseBody is reported as an unsupported return
                // type.
                return
            }
        }

        else -> {
            /**
             * 定义返回数据类型不支持
             */
            postResult(
                ErrorType.ERROR().buildResult(
                    error = IllegalArgumentException("定义返回数据类型不支持")
                )
            )
            // Any reply that is neither a String nor a k0_2 is reported the same way.
            return
        }
    }
}
