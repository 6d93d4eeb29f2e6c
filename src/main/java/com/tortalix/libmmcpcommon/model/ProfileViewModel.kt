/*
 * Holds three UiState holders, one each for the employee profile, the avatar upload and the
 * info-change request, and fills each with exactly one posted XResult per request. Each public
 * method checks its input, marks its state loading and launches an IO coroutine. That coroutine
 * runs a private suspend method that calls the AppRepository and turns the outcome or any
 * exception into a result. The info-change path accepts either a raw String or a Retrofit
 * Response. Strings go through size checks and then parseBackResponse. Response bodies go through
 * downloadResult, which also ends in parseBackResponse.
 */
package com.tortalix.libmmcpcommon.model

import androidx.lifecycle.viewModelScope
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.google.gson.JsonParseException
import com.google.gson.JsonParser
import com.tortalix.libbase.base.state.ErrorType
import com.tortalix.libbase.base.state.UiState
import com.tortalix.libbase.base.state.XResult
import com.tortalix.libbase.base.util.nullTOEmpty
import com.tortalix.libbase.base.util.toJson
import com.tortalix.libmmcpapi.api.HttpConfig
import com.tortalix.libmmcpapi.api.bean.XBaseResponse
import com.tortalix.libmmcpapi.api.util.isBigData
import com.tortalix.libmmcpapi.api.util.isMemoryOutBigData
import com.tortalix.libmmcpapi.api.util.libMMCPApiIsDebug
import com.tortalix.libmmcpapi.api.viewmodel.IViewModel
import com.tortalix.libmmcpcommon.bean.EmpProfileDetailBean
import com.tortalix.libmmcpcommon.bean.Employee
import com.tortalix.libmmcpcommon.repository.AppRepository
import java.io.ByteArrayOutputStream
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.ResponseBody
import retrofit2.Response

/**
 * Takes its repository through the constructor, and all three flows use that repository as their
 * only data source.
 */
class ProfileViewModel(
    private val repository: AppRepository,
) : IViewModel() {

    /**
     * Receives the parsed profile detail, or an error when the backend reports success but sends
     * no data.
     */
    val profileState = UiState<EmpProfileDetailBean>()
    val avatarState = UiState<String>()

    /**
     * Holds the data field, as a string, from the info-change request's response.
     */
    val infoChangeState = UiState<String>()

    /**
     * 更改信息
     * */
    fun createInfoChangeRequest(applyContent: Map<String, String>) {
        // A missing work info and a missing employee both end up here as null, and the failure is
        // posted before any loading state is set.
        val workInfo = repository.getWorkInfo()?.data
        val employee = workInfo?.employee
        if (employee == null) {
            infoChangeState.postFail("员工信息为空")
            return
        }
        infoChangeState.startLoading()
        // Each map entry becomes a string property of a flat JSON object, which is then sent as
        // the applyContent field.
        val applyJson = JsonObject()
        applyContent.forEach {
            applyJson.addProperty(it.key, it.value)
        }
        viewModelScope.launch(Dispatchers.IO) {
            createInfoChangeRequestApi(file = null, employee, applyJson)
        }
    }

    private suspend fun createInfoChangeRequestApi(
        file: File?,
        employee: Employee,
        applyContentJson: JsonObject,
    ) {
        // One try covers both building the request body and the network call, so any exception
        // from either becomes an HttpError result. A null response returns without posting
        // anything.
        val response = try {
            // Null id fields become empty strings through nullTOEmpty, while empName is passed as
            // it is and applyType is always 1.
            val data = mapOf(
                "empId" to employee.empId.nullTOEmpty(),
                "empNo" to employee.empNo.nullTOEmpty(),
                "empName" to employee.empName,
                "hospitalSOID" to employee.hospitalId.nullTOEmpty(),
                "applyType" to 1,
                "applyContent" to applyContentJson
            ).toJson()
            repository.createEmpChangeApply(data)
        } catch (e: Exception) {
            if (isDebug) e.printStackTrace()
            infoChangeState.post(ErrorType.HttpError().buildResult<String>(exception = e))
            return
        } ?: return

        val data: XResult<String>
        when (response) {
            is String -> {
                data = when {
                    // The order matters: a blank body is checked first, then the memory-out check,
                    // so an oversized body is an error before isBigData can flag it. A big body is
                    // reported as a SUCCESS with null data and a bigData marker in extra.
                    response.isBlank() ->
                        ErrorType.BackFormatError
                            .buildResult<String>(origin = response, exception = IllegalArgumentException("返回数据为空"))

                    response.isMemoryOutBigData() ->
                        ErrorType.ERROR(msg = "数据过大无法解析")
                            .buildResult<String>(exception = IllegalStateException("服务端返回数据过大！"))

                    response.isBigData() ->
                        ErrorType.SUCCESS.buildResult<String>(data = null, origin = response, extra = "{\"bigData\":true}")

                    else -> {
                        parseBackResponse(response, true)
                    }
                }
            }

            is Response<*> -> {
                // The error body is used when there is no success body, so HTTP failures are also
                // read and parsed.
                val body = response.body() ?: response.errorBody()
                if (body is ResponseBody) {
                    data = try {
                        // A successful download posts its own result and returns, and the finally
                        // block still closes the body on that early return.
                        infoChangeState.post(downloadResult(file, response))
                        return
                    } catch (e: Exception) {
                        if (isDebug) e.printStackTrace()
                        ErrorType.BackFormatError.buildResult<String>(exception = e)
                    } finally {
                        body.close()
                    }
                } else {
                    data = ErrorType.ERROR()
                        .buildResult<String>(exception = IllegalArgumentException("定义返回数据类型不支持"))
                }
            }

            else -> {
                data = ErrorType.ERROR()
                    .buildResult<String>(exception = IllegalArgumentException("定义返回数据类型不支持"))
            }
        }
        infoChangeState.post(data)
    }

    /**
     * Works in two stages. It first reads the envelope fields, where any failure is a
     * BackFormatError. It then extracts data, where a failure is a ParseBackError that keeps
     * extra.
     */
    private fun parseBackResponse(responseText: String, isInterceptor: Boolean): XResult<String> {
        val isDebug = libMMCPApiIsDebug
        var apiCode: Int = -1
        var message: String? = null
        var extra: String? = null
        var successFlag = false
        var jsonObj: JsonObject? = null
        try {
            // 解析baseRespBean 除data外的基本数据，解析失败走返回格式异常
            jsonObj = JsonParser.parseString(responseText).asJsonObject
            // A missing or non-primitive field falls back to a default: code -1, success false,
            // and null for message and extra. A non-numeric code such as "abc" makes asInt throw
            // NumberFormatException, which is caught below.
            apiCode = (jsonObj.get("code") as? JsonPrimitive)?.asInt ?: -1
            message = ((jsonObj.get("message") as? JsonPrimitive)?.asString)
            successFlag = ((jsonObj.get("success") as? JsonPrimitive)?.asBoolean) ?: false
            extra = ((jsonObj.get("extra") as? JsonPrimitive)?.asString)
        } catch (e: JsonParseException) {
            if (isDebug) e.printStackTrace()
            return ErrorType.BackFormatError.buildResult(origin = responseText, exception = e)
        } catch (e: IllegalStateException) {
            // Json是数组，Json元素不是Json对象......
            if (isDebug) e.printStackTrace()
            return ErrorType.BackFormatError
                .buildResult(origin = responseText, exception = IllegalArgumentException("返回数据不是JSON对象", e))
        } catch (e: NumberFormatException) {
            // Json数据中的成员code不是数字......
            if (isDebug) e.printStackTrace()
            return ErrorType.BackFormatError.buildResult(origin = responseText, exception = e)
        }
        val baseRespBean = XBaseResponse(
            message = message, code = apiCode, data = null, success = successFlag, extra = extra
        )
        // 解析baseRespBean 除data外的数据结束
        return if (baseRespBean.code == 0) {
            try {
                // 解析data 数据失败走数据解析失败
                val dataElement = jsonObj!!.get("data")
                ErrorType.SUCCESS.buildResult(
                    data = if (dataElement == null) null else if (dataElement is JsonPrimitive) {
                        dataElement.asString
                    } else dataElement.toString(),
                    origin = responseText, extra = baseRespBean.extra
                )
            } catch (e: JsonParseException) {
                if (isDebug) e.printStackTrace()
                ErrorType.ParseBackError.buildResult<String>(
                    origin = responseText, exception = e, extra = baseRespBean.extra
                )
            } catch (e: IllegalStateException) {
                if (isDebug) e.printStackTrace()
                ErrorType.ParseBackError.buildResult<String>(
                    origin = responseText,
                    exception = IllegalArgumentException(
                        "data结构解析失败", e
                    ), extra = baseRespBean.extra
                )
            }
        } else {
            // The global interceptor may map a failed envelope to its own error type. If it
            // returns null, the default BackServiceError below is used.
            if (isInterceptor) {
                HttpConfig.failInterceptorCall?.invoke(baseRespBean)?.let {
                    return it.buildResult<String>(origin = responseText, extra = baseRespBean.extra)
                }
            }
            // code为10000时不使用后台返回的message
            fun getMessage(): String {
                // When the code is 10000 or the message is null, the backend message is replaced
                // with a fixed fallback text.
                return if (baseRespBean.code != 10000 && baseRespBean.message != null) return baseRespBean.message!!
                else "服务异常，请联系技术支持"
            }
            ErrorType.BackServiceError(baseRespBean.code, getMessage()).buildResult<String>(
                origin = responseText, extra = baseRespBean.extra
            )
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun downloadResult(
        file: File?, response: Response<*>
    ): XResult<String> {
        val rawResponse = response.raw()
        // The caller has already checked that this body is a ResponseBody, so the cast holds on
        // this path.
        val body = (response.body() ?: response.errorBody()) as ResponseBody

        val input = body.byteStream()
        val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
        // With a target file, the whole stream is copied to disk and read back as UTF-8 for
        // parsing. On an HTTP failure the file is deleted, and the status code and message are
        // reported instead.
        if (file != null) {
            file.parentFile?.mkdirs()

            file.outputStream().use { output ->
                var readSize: Int
                while (input.read(buffer).also { readSize = it } != -1) {
                    output.write(buffer, 0, readSize)
                }
            }

            if (rawResponse.isSuccessful) {
                return parseBackResponse(file.readText(Charsets.UTF_8), true)
            }
            file.delete()
            return ErrorType.BackServiceError(
                rawResponse.code, rawResponse.message.ifEmpty { "服务数据返回异常" }
            ).buildResult<String>()
        } else {
            // The limit is 31,457,280 bytes.
            val errorByteSize = 1024 * 1024 * 30L // 30M
            // contentLength is -1 when the length is unknown, which passes this check, so the
            // counting loop below is what actually enforces the limit.
            if (body.contentLength() > errorByteSize) {
                return ErrorType.ERROR().buildResult(
                    exception = IllegalStateException("字节流过大")
                )
            }

            val output = ByteArrayOutputStream()
            var downLoadCount = 0L
            var readSize: Int
            while (input.read(buffer).also { readSize = it } != -1) {
                downLoadCount += readSize
                // Hitting the limit part way through stops the read and drops the bytes buffered
                // so far.
                if (downLoadCount > errorByteSize) {
                    return ErrorType.ERROR().buildResult(
                        exception = IllegalStateException("字节流过大")
                    )
                }
                output.write(buffer, 0, readSize)
            }
            if (rawResponse.isSuccessful) {
                // The bytes are decoded only after the whole body has been read, so multi-byte
                // UTF-8 characters are never split across buffer boundaries.
                return parseBackResponse(String(output.toByteArray(), Charsets.UTF_8), true)
            }
            return ErrorType.BackServiceError(
                rawResponse.code, rawResponse.message.ifEmpty { "服务数据返回异常" }
            ).buildResult<String>()
        }
    }

    fun loadEmployeeProfile() {
        // The loading state is set on the calling thread before the coroutine starts, so observers
        // see loading before any result.
        profileState.startLoading()
        viewModelScope.launch(Dispatchers.IO) {
            loadEmployeeProfileApi()
        }
    }

    private suspend fun loadEmployeeProfileApi() {
        val response = try {
            // Any exception thrown by requestApiSync or by the repository call is turned into an
            // HttpError result.
            requestApiSync<EmpProfileDetailBean> { repository.getEmpProfileDetail() }
        } catch (e: Exception) {
            if (isDebug) e.printStackTrace()
            profileState.post(
                ErrorType.HttpError().buildResult<EmpProfileDetailBean>(exception = e)
            )
            return
        }
        // A SUCCESS whose data is null is turned into a BackFormatError that keeps extra, and
        // every other result is posted unchanged.
        profileState.post(
            result = if (response is XResult.SUCCESS<EmpProfileDetailBean> && response.data == null) {
                // XResult.SUCCESS 如果data泛型是可以为空的  data值是空的场景
                ErrorType.BackFormatError.buildResult<EmpProfileDetailBean>(
                    exception = IllegalArgumentException("值为空"),
                    extra = response.extra,
                )
            } else response
        )
    }

    fun updateAvatar(file: File) {
        // nullTOEmpty turns a null anywhere in the chain into an empty string, so this one check
        // covers missing work info, a missing employee and a missing id.
        val empId = repository.getWorkInfo()?.data?.employee?.empId.nullTOEmpty()
        if (empId.isEmpty()) {
            avatarState.postFail("员工ID为空")
            return
        }

        avatarState.startLoading()
        viewModelScope.launch(Dispatchers.IO) {
            updateAvatarApi(empId = empId, file = file)
        }
    }

    private suspend fun updateAvatarApi(
        empId: String, file: File,
    ) {
        val response = try {
            // The request's result is passed through as a String.
            requestApiSync<String> { repository.updateAvatar(empId, file) }
        } catch (e: Exception) {
            if (isDebug) e.printStackTrace()
            avatarState.post(
                result = ErrorType.HttpError().buildResult<String>(
                    exception = e,
                )
            )
            return
        }
        avatarState.post(
            result = if (response is XResult.SUCCESS<String> && response.data == null) {
                // XResult.SUCCESS 如果data泛型是可以为空的  data值是空的场景
                ErrorType.BackFormatError.buildResult<String>(
                    exception = IllegalArgumentException("值为空"),
                    extra = response.extra,
                )
            } else response
        )
    }

    companion object
}
