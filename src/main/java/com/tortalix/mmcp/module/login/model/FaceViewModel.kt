/*
 * Fetches the face photo list from AppRepository and publishes the outcome into facePhotoListState
 * as a UiState. getFacePhotoList calls the repository; a thrown exception becomes an HttpError
 * result, and any other result goes to handleResponse, which branches on its runtime type. A
 * String is checked for size and then parsed as a JSON envelope with code, message, success, extra
 * and data fields. A Retrofit Response body is read either into memory with a 30 MiB cap or into
 * the given file, and the text is then fed back into handleResponse as a String. Outcomes are
 * published through postResult, which keeps only the last formatted URL.
 */
package com.tortalix.mmcp.module.login.model

import com.google.gson.JsonParser
import com.google.gson.JsonSyntaxException
import com.tortalix.libbase.base.state.ErrorType
import com.tortalix.libbase.base.state.UiState
import com.tortalix.libbase.base.state.XResult
import com.tortalix.libmmcpapi.api.HttpConfig
import com.tortalix.libmmcpapi.api.bean.XBaseResponse
import com.tortalix.libmmcpapi.api.util.isBigData
import com.tortalix.libmmcpapi.api.util.isMemoryOutBigData
import com.tortalix.libmmcpapi.api.util.xbaseGson
import com.tortalix.libmmcpapi.api.viewmodel.IViewModel
import com.tortalix.libmmcpcommon.repository.AppRepository
import okhttp3.ResponseBody
import retrofit2.Response
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import javax.inject.Inject
import kotlin.reflect.jvm.javaType
import kotlin.reflect.typeOf

/**
 * 人脸数据处理
 */
internal class FaceViewModel {

    /**
     * Injected from outside; it is lateinit, so reading it before injection throws
     * UninitializedPropertyAccessException, and both postResult and getFacePhotoList read it.
     */
    @Inject
    lateinit var appRepository: AppRepository

    /**
     * 人脸信息
     */
    val facePhotoListState = UiState<List<String>>()

    /**
     * Turns an XResult into the UI state: FAIL is forwarded as is, while SUCCESS has each entry
     * passed through appRepository.formatUrl before being posted.
     */
    private fun postResult(result: XResult<*>) {
        when (result) {
            is XResult.FAIL -> {
                facePhotoListState.postFail(result)
            }
            is XResult.SUCCESS -> {
                // Null data, as in the big-data branch or a JSON null "data" field, becomes an
                // empty list rather than a failure.
                val list = if (result.data == null) {
                    emptyList()
                } else {
                    (result.data as List<String>).map {
                        appRepository.formatUrl(it)
                    }
                }
                // Only the last URL is kept, so ["a","b"] posts a one-element list holding
                // formatUrl("b"), and an empty list stays empty.
                facePhotoListState.postSuccess(if (list.isEmpty()) {
                    emptyList()
                } else {
                    listOf(list.last())
                })
            }
        }
    }

    // 获取人脸照
    suspend fun getFacePhotoList(
        viewModel: IViewModel,
        isInterceptor: Boolean = false,
        /**
         * 不为空的话，会拉成文件
         */
        filePath: File? = null
    ) {
        // Any exception from the repository call is posted as an HttpError, and the null result
        // makes the code skip handleResponse.
        val result = try {
            appRepository.getFaceList()
        } catch (e: Exception) {
            if (viewModel.isDebug()) {
                e.printStackTrace()
            }
            postResult(ErrorType.HttpError().buildResult(throwable = e))
            null
        }
        if (result != null) {
            handleResponse(viewModel, isInterceptor, filePath, result)
        }
    }

    /**
     * Posts the result for a String or a Response and rejects any other type; the Response branch
     * calls back into this method with the decoded body text.
     */
    private suspend fun handleResponse(
        viewModel: IViewModel,
        isInterceptor: Boolean,
        file: File?,
        result: Any
    ) {
        when (result) {
            is String -> {
                postResult(when {
                    // The checks run in order: blank text, then text too large to parse in memory,
                    // then big data, which is posted as a success with null data and so reaches
                    // the UI as an empty list, and only then JSON parsing.
                    result.isBlank() -> {
                        ErrorType.BackFormatError.buildResult(backData = result, throwable = IllegalArgumentException("返回数据为空"))
                    }
                    isMemoryOutBigData(result) -> {
                        ErrorType.ERROR(message = "数据过大无法解析").buildResult(throwable = IllegalStateException("服务端返回数据过大！"))
                    }
                    isBigData(result) -> {
                        // 大数据数据走单独处理
                        ErrorType.SUCCESS.buildResult(data = null, backData = result, extra = "{\"bigData\":true}")
                    }
                    else -> {
                        // 从字符串取数据
                        val libMMCPApiIsDebug = com.tortalix.libmmcpapi.api.util.libMMCPApiIsDebug
                        val jsonObject: com.google.gson.JsonObject
                        val response: XBaseResponse
                        try {
                            // 基本JSON判断
                            jsonObject = JsonParser.parseString(result).asJsonObject
                            // A missing or non-primitive field falls back to a default, so a body
                            // without "code" gets -1 and goes to the error branch; a non-numeric
                            // code string makes asInt throw NumberFormatException, which is caught
                            // below.
                            val code = jsonObject.get("code")?.takeIf { it.isJsonPrimitive }?.asInt ?: -1
                            val message = jsonObject.get("message")?.takeIf { it.isJsonPrimitive }?.asString
                            val success = jsonObject.get("success")?.takeIf { it.isJsonPrimitive }?.asBoolean ?: false
                            val extra = jsonObject.get("extra")?.takeIf { it.isJsonPrimitive }?.asString
                            response = XBaseResponse(message, code, null, success, extra)
                        } catch (e: JsonSyntaxException) {
                            if (libMMCPApiIsDebug) {
                                e.printStackTrace()
                            }
                            postResult(ErrorType.BackFormatError.buildResult(backData = result, throwable = e))
                            return
                        } catch (e: IllegalStateException) {
                            if (libMMCPApiIsDebug) {
                                e.printStackTrace()
                            }
                            postResult(ErrorType.BackFormatError.buildResult(backData = result, throwable = IllegalArgumentException("返回数据不是JSON对象", e)))
                            return
                        } catch (e: NumberFormatException) {
                            if (libMMCPApiIsDebug) {
                                e.printStackTrace()
                            }
                            postResult(ErrorType.BackFormatError.buildResult(backData = result, throwable = e))
                            return
                        }
                        // Only code 0 counts as success; the "success" flag is parsed but plays no
                        // part in this decision.
                        postResult(if (response.code == 0) {
                            try {
                                val dataElement = jsonObject.get("data")
                                // Gson returns null when "data" is absent, and postResult turns
                                // that into an empty list; a data value that is not a string array
                                // throws and is posted as ParseBackError.
                                val data = xbaseGson.fromJson<Any>(dataElement, typeOf<List<String>>().javaType) as List<String>?
                                ErrorType.SUCCESS.buildResult(data = data, backData = result, extra = response.extra)
                            } catch (e: JsonSyntaxException) {
                                if (libMMCPApiIsDebug) {
                                    e.printStackTrace()
                                }
                                ErrorType.ParseBackError.buildResult(backData = result, throwable = e, extra = response.extra)
                            } catch (e: IllegalStateException) {
                                if (libMMCPApiIsDebug) {
                                    e.printStackTrace()
                                }
                                ErrorType.ParseBackError.buildResult(
                                    backData = result,
                                    throwable = IllegalArgumentException("data结构解析失败", e),
                                    extra = response.extra
                                )
                            }
                        } else {
                            // 扑获失败判断
                            val customError = if (isInterceptor) {
                                // The global failure interceptor is only consulted when
                                // isInterceptor is true, and a null return falls back to the
                                // default BackServiceError.
                                HttpConfig.failInterceptorCall?.invoke(response)
                            } else null
                            if (customError != null) {
                                customError.buildResult(backData = result, extra = response.extra)
                            } else {
                                ErrorType.BackServiceError(
                                    response.code, when (response.code) {
                                        // Code 10000 always shows the fixed support message and
                                        // ignores any server message; other codes use the server
                                        // message when present.
                                        10000 -> "服务异常，请联系技术支持"
                                        else -> response.message ?: "服务异常，请联系技术支持"
                                    }
                                ).buildResult(backData = result, extra = response.extra)
                            }
                        })
                    }
                })
            }
            is Response<*> -> {
                val okResponse = result
                // The body or error body is used only for the type check and the final close;
                // bytes are read from body() alone, so a response with only an error body posts
                // "响应体为空".
                val body = okResponse.body() ?: okResponse.errorBody()
                if (body is ResponseBody) {
                    try {
                        val byteStream = okResponse.body()?.byteStream() ?: kotlin.run {
                            this.postResult(ErrorType.BackServiceError(okResponse.code(), "响应体为空").buildResult())
                            return
                        }
                        val bytes = ByteArray(8192)
                        val errorStr = "服务数据返回异常"
                        val readFile = file
                        if (readFile == null) {
                            // 不成文件的，有限制
                            if (body.contentLength() > 30 * 1024 * 1024) {
                                this.postResult(ErrorType.ERROR().buildResult(throwable = IllegalStateException("字节流过大")))
                                return
                            }
                            val readBuffer = ByteArrayOutputStream()
                            var totalByteSize: Long = 0
                            while (true) {
                                val len = byteStream.read(bytes)
                                if (len == -1) {
                                    // 读取结束
                                    if (okResponse.isSuccessful) {
                                        // The buffered bytes are decoded as UTF-8 and go through
                                        // the String branch, which does the size checks and JSON
                                        // parsing.
                                        handleResponse(viewModel, isInterceptor, file, String(readBuffer.toByteArray(), Charsets.UTF_8))
                                    } else {
                                        // For a non-2xx status the body that was read is
                                        // discarded, and the HTTP status message is posted, or
                                        // errorStr when that message is empty.
                                        val code = okResponse.code()
                                        val string = okResponse.message()
                                        val backStr = if (string.isEmpty()) errorStr else string
                                        this.postResult(ErrorType.BackServiceError(
                                            code, backStr
                                        ).buildResult())
                                    }
                                    break
                                } else {
                                    totalByteSize += len
                                    // The cap is 30 * 1024 * 1024 = 31457280 bytes; once the
                                    // running total passes it, reading stops and no partial data
                                    // is parsed.
                                    if (totalByteSize > 30 * 1024 * 1024) {
                                        this.postResult(ErrorType.ERROR().buildResult(throwable = IllegalStateException("字节流过大")))
                                        break
                                    } else {
                                        readBuffer.write(bytes, 0, len)
                                    }
                                }
                            }
                        } else {
                            // File mode has no size cap: the whole stream is written to disk first
                            // and then read back as text.
                            readFile.parentFile?.mkdirs()
                            FileOutputStream(readFile).use { toFileStream ->
                                var r: Int
                                while (byteStream.read(bytes).also { r = it } != -1) {
                                    toFileStream.write(bytes, 0, r)
                                }
                            }
                            if (okResponse.isSuccessful) {
                                handleResponse(viewModel, isInterceptor, readFile, readFile.readText(Charsets.UTF_8))
                            } else {
                                // On a non-2xx status the downloaded file is deleted, so only
                                // successful bodies stay on disk.
                                readFile.delete()
                                val code = okResponse.code()
                                val string = okResponse.message()
                                val backStr = if (string.isEmpty()) errorStr else string
                                this.postResult(ErrorType.BackServiceError(
                                    code, backStr
                                ).buildResult())
                            }
                        }
                    } catch (e: Exception) {
                        // IO errors while reading or writing, and exceptions from the nested
                        // handleResponse call, are posted as BackFormatError.
                        reportException(viewModel, e)
                    } finally {
                        // Runs on every exit from the try block, including the early returns, so
                        // the body is always released.
                        body.close()
                    }
                } else {
                    // Reached when both body() and errorBody() are null.
                    this.postResult(
                        ErrorType.ERROR().buildResult(
                        throwable = IllegalArgumentException("定义返回数据类型不支持")
                    ))
                }
            }
            else -> {
                // The repository returned a type that is neither a String nor a Retrofit Response.
                this.postResult(
                    ErrorType.ERROR().buildResult(
                    throwable = IllegalArgumentException("定义返回数据类型不支持")
                ))
            }
        }
    }

    /**
     * 报告错误
     */
    private fun reportException(viewModel: IViewModel, e: Exception) {
        // The stack trace is printed only in debug builds; the failure is posted either way.
        if (viewModel.isDebug()) {
            e.printStackTrace()
        }
        postResult(ErrorType.BackFormatError.buildResult(throwable = e))
    }
}
