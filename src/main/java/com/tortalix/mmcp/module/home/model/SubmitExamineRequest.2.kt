/*
 * Calls bindCloudUser on the examine model's repository and turns its reply into an XResult posted
 * to examineModel.examineState. The reply is handled by its runtime type. A String is screened for
 * blank or oversized data and then parsed as a JSON envelope; on code 0 its data is read into an
 * ExamineBean. A Retrofit Response is streamed either into memory, capped at 31457280 bytes, or
 * into filePath. Errors are mapped to distinct ErrorTypes, and the posted result usually keeps the
 * raw reply in jsonCache.
 */
package com.tortalix.mmcp.module.home.model

import com.google.gson.JsonObject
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
import com.tortalix.libmmcpcommon.bean.ExamineBean
import com.google.gson.JsonParser
import okhttp3.ResponseBody
import retrofit2.Response
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import kotlin.reflect.jvm.javaType
import kotlin.reflect.typeOf

/**
 * Holds the request inputs for one run. isInterceptor enables HttpConfig.failInterceptorCall on
 * error codes. filePath chooses whether a Response body is saved to a file or collected in memory.
 */
internal class SubmitExamineRequest constructor(
    private val viewModel: IViewModel,
    private val isInterceptor: Boolean,
    private val filePath: File?,
    private val examineModel: ExamineModel,
    private val hospId: String?,
    private val loginName: String?,
    private val hisNo: String?,
) {
    /**
     * Must run inside a coroutine. Every outcome is reported through examineState, not through a
     * return value.
     */
    internal suspend fun run() {
        // If the call throws, an HttpError is posted and the elvis return ends run. If
        // bindCloudUser returns null, run also ends, but nothing is posted.
        val json = try {
            // accountId is null when getAccount returns null. The map is serialized with toJson as
            // the request body.
            val params = mapOf(
                "userId" to examineModel.repository.getAccount()?.accountId,
                "hospId" to hospId,
                "loginName" to loginName,
                "hisNo" to hisNo
            )
            examineModel.repository.bindCloudUser(params.toJson())
        } catch (e: Exception) {
            if (viewModel.isDebug()) {
                e.printStackTrace()
            }
            examineModel.examineState.post(
                ErrorType.HttpError().buildResult(t = e)
            )
            null
        } ?: return
        // The branches are chosen by the runtime type of the reply, so the same code handles a raw
        // JSON string and a Retrofit Response.
        val xResult: XResult? = when (json) {
            is String -> {
                when {
                    // Order matters: the memory-out check comes before isBigData, so a reply too
                    // large to hold becomes an error rather than a bigData success.
                    json.isBlank() -> ErrorType.BackFormatError.buildResult(
                        t = IllegalArgumentException("返回数据为空"),
                        jsonCache = json
                    )

                    isMemoryOutBigData(json) -> ErrorType.ERROR(msg = "数据过大无法解析").buildResult(
                        t = IllegalStateException("服务端返回数据过大！"),
                    )

                    // Big data is not parsed. The result has null data, the raw text in jsonCache,
                    // and a bigData flag in extra, which the caller must handle.
                    isBigData(json) -> ErrorType.SUCCESS.buildResult(
                        null, jsonCache = json, extra = "{\"bigData\":true}"
                    )

                    else -> run parse@{
                        val isDebug = libMMCPApiIsDebug
                        val jsonO: JsonObject
                        val baseResponse: XBaseResponse = try {
                            // Gson's asJsonObject throws IllegalStateException for a non-object
                            // root, such as a JSON array, and that case is caught below.
                            jsonO = JsonParser.parseString(json).asJsonObject
                            val code =
                                (jsonO.get("code") as? JsonPrimitive)?.asInt ?: -1
                            val message =
                                (jsonO.get("message") as? JsonPrimitive)?.asString
                            val success =
                                (jsonO.get("success") as? JsonPrimitive)?.asBoolean ?: false
                            val extra =
                                (jsonO.get("extra") as? JsonPrimitive)?.asString
                            // Data is passed as null here because it is read from jsonO only when
                            // code is 0. The success flag is stored, but only code decides the
                            // branch.
                            XBaseResponse(message, code, null, success, extra)
                        } catch (e: JsonSyntaxException) {
                            if (isDebug) {
                                e.printStackTrace()
                            }
                            return@parse ErrorType.BackFormatError.buildResult(
                                t = e, jsonCache = json
                            )
                        } catch (e: IllegalStateException) {
                            if (isDebug) {
                                e.printStackTrace()
                            }
                            return@parse ErrorType.BackFormatError.buildResult(
                                t = IllegalArgumentException("返回数据不是JSON对象", e),
                                jsonCache = json
                            )
                        } catch (e: NumberFormatException) {
                            if (isDebug) {
                                e.printStackTrace()
                            }
                            return@parse ErrorType.BackFormatError.buildResult(
                                t = e, jsonCache = json
                            )
                        }
                        when (baseResponse.code) {
                            0 -> {
                                try {
                                    // When the data key is absent, dataJ is null, and Gson returns
                                    // null for a null element, so the result is a success with
                                    // null data.
                                    val dataJ = jsonO.get("data")
                                    val data: ExamineBean? = when {
                                        ExamineBean::class.java == String::class.java -> when (dataJ) {
                                            null -> null
                                            is JsonPrimitive -> dataJ.asString as ExamineBean
                                            else -> dataJ.toString() as ExamineBean
                                        }

                                        // The class comparisons choose how data is read. When
                                        // ExamineBean is neither String nor List, the else branch
                                        // deserializes it with xbaseGson.
                                        ExamineBean::class.java == List::class.java ->
                                            xbaseGson.fromJson<Any>(
                                                dataJ, typeOf<ExamineBean>().javaType
                                            ) as ExamineBean

                                        else -> xbaseGson.fromJson(dataJ, ExamineBean::class.java)
                                    }
                                    ErrorType.SUCCESS.buildResult(
                                        data,
                                        jsonCache = json,
                                        extra = baseResponse.extra
                                    )
                                } catch (e: JsonSyntaxException) {
                                    if (isDebug) {
                                        e.printStackTrace()
                                    }
                                    // ParseBackError marks a valid envelope whose data failed to
                                    // map, while BackFormatError marks a malformed envelope.
                                    ErrorType.ParseBackError.buildResult(
                                        t = e,
                                        jsonCache = json,
                                        extra = baseResponse.extra
                                    )
                                } catch (e: IllegalStateException) {
                                    if (isDebug) {
                                        e.printStackTrace()
                                    }
                                    ErrorType.ParseBackError.buildResult(
                                        t = IllegalArgumentException("data结构解析失败", e),
                                        jsonCache = json,
                                        extra = baseResponse.extra
                                    )
                                }
                            }

                            else -> {
                                // The interceptor applies only when isInterceptor is set,
                                // failInterceptorCall is present and it returns a non-null
                                // ErrorType. Otherwise control falls through to BackServiceError.
                                if (isInterceptor) {
                                    HttpConfig.failInterceptorCall?.invoke(baseResponse)?.let {
                                        return@parse it.buildResult(
                                            jsonCache = json, extra = baseResponse.extra
                                        )
                                    }
                                }
                                // 10000 时不使用服务端返回的提示信息
                                val errorMessage = if (baseResponse.code != 10000) {
                                    // For example, code 500 with message "x" gives
                                    // BackServiceError(500, "x"), while code 10000 always gets the
                                    // fixed text.
                                    baseResponse.message ?: "服务异常，请联系技术支持"
                                } else {
                                    "服务异常，请联系技术支持"
                                }
                                ErrorType.BackServiceError(baseResponse.code, errorMessage).buildResult(
                                    jsonCache = json,
                                    extra = baseResponse.extra
                                )
                            }
                        }
                    }
                }
            }

            is Response<*> -> {
                // raw exposes the HTTP status and message even when the body comes from errorBody.
                val rawResponse = json.raw()
                // A failed HTTP status still has its error body streamed; success is decided later
                // from rawResponse.isSuccessful. If both bodies are null, the reply is reported as
                // unsupported.
                when (val responseBody = json.body() ?: json.errorBody()) {
                    is ResponseBody -> {
                        try {
                            val result: XResult = run {
                                val resultBack = responseBody.byteStream()
                                val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
                                val defOutMsg = "服务数据返回异常"
                                if (filePath == null) {
                                    // contentLength is -1 when unknown and passes this check, so
                                    // the running total in the loop enforces the same cap during
                                    // reading.
                                    if (responseBody.contentLength() > 31457280L) {
                                        return@run ErrorType.ERROR().buildResult(
                                            t = IllegalStateException("字节流过大"),
                                        )
                                    }
                                    val bos = ByteArrayOutputStream()
                                    var len = -1
                                    var allBit = 0L
                                    while (resultBack.read(buffer).also { len = it } != -1) {
                                        len.toLong().let { allBit += it }
                                        // For example, a chunk that brings the total to 31457281
                                        // stops the read and drops the bytes buffered so far.
                                        if (allBit > 31457280L) {
                                            return@run ErrorType.ERROR().buildResult(
                                                t = IllegalStateException("字节流过大"),
                                            )
                                        }
                                        bos.write(buffer, 0, len)
                                    }
                                    // The body is read in full before the status is checked. Only
                                    // a successful status turns the bytes into a ByteArray result.
                                    if (rawResponse.isSuccessful) {
                                        return@run ErrorType.SUCCESS.buildResult(bos.toByteArray())
                                    }
                                    // An empty HTTP reason phrase is replaced with defOutMsg.
                                    val errorMessage: String = rawResponse.message.let {
                                        when {
                                            it.isNotEmpty() -> it
                                            else -> defOutMsg
                                        }
                                    }
                                    return@run ErrorType.BackServiceError(
                                        rawResponse.code, errorMessage
                                    ).buildResult()
                                }
                                // With a target file there is no size cap. Missing parent
                                // directories are created, and FileOutputStream overwrites any
                                // existing file.
                                val saveFile = filePath
                                saveFile.parentFile?.mkdirs()
                                FileOutputStream(saveFile).use { outFile ->
                                    var len = -1
                                    while (resultBack.read(buffer).also { len = it } != -1) {
                                        outFile.write(buffer, 0, len)
                                    }
                                }
                                if (rawResponse.isSuccessful) {
                                    return@run ErrorType.SUCCESS.buildResult(saveFile)
                                } else {
                                    // When the status is not successful, the written error body is
                                    // deleted, so the file remains only after a successful
                                    // download.
                                    saveFile.delete()
                                    val errorMessage: String = rawResponse.message.let {
                                        when {
                                            it.isNotEmpty() -> it
                                            else -> defOutMsg
                                        }
                                    }
                                    return@run ErrorType.BackServiceError(
                                        rawResponse.code, errorMessage
                                    ).buildResult()
                                }
                            }
                            // The Response branch posts its own result and yields null, so the
                            // final post is skipped.
                            examineModel.examineState.post(result)
                            null
                        } catch (e: Exception) {
                            if (viewModel.isDebug()) {
                                e.printStackTrace()
                            }
                            // Any exception while reading or writing, including I/O failures,
                            // becomes BackFormatError and is posted at the end.
                            ErrorType.BackFormatError.buildResult(t = e)
                        } finally {
                            // The finally block also runs after the early return@run exits, so the
                            // body is closed on every path.
                            responseBody.close()
                        }
                    }

                    else -> {
                        ErrorType.ERROR().buildResult(
                            t = IllegalArgumentException("定义返回数据类型不支持"),
                        )
                    }
                }
            }

            else -> {
                // Replies that are neither String nor Response are reported as an unsupported
                // return type.
                ErrorType.ERROR().buildResult(
                    t = IllegalArgumentException("定义返回数据类型不支持"),
                )
            }
        }
        // A null result means it was already posted inside the Response branch.
        xResult?.also { examineModel.examineState.post(it) }
    }
}
