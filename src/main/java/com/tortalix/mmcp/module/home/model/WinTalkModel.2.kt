package com.tortalix.mmcp.module.home.model

import androidx.lifecycle.viewModelScope
import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import com.google.gson.JsonPrimitive
import com.tortalix.libbase.base.state.ErrorType
import com.tortalix.libbase.base.state.UiState
import com.tortalix.libbase.base.util.toJson
import com.tortalix.libmmcpapi.api.HttpConfig
import com.tortalix.libmmcpapi.api.bean.XBaseResponse
import com.tortalix.libmmcpapi.api.util.isBigData
import com.tortalix.libmmcpapi.api.util.isMemoryOutBigData
import com.tortalix.libmmcpapi.api.util.libMMCPApiIsDebug
import com.tortalix.libmmcpapi.api.viewmodel.IViewModel
import com.tortalix.libmmcpapi.api.viewmodel.appRequestScope
import com.tortalix.libmmcpcommon.repository.AppRepository
import java.io.ByteArrayOutputStream
import java.io.File
import json.parseJson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import okhttp3.ResponseBody
import retrofit2.Response

class WinTalkModel(private val repository: AppRepository) : IViewModel() {

    val stopMeetingState = UiState<String>()
    val startMeetingState = UiState<String>()
    val voiceSaveState = UiState<String>()
    val versionState = UiState<String>()

    fun deleteVitals(
        nurseCollectId: String
    ) {
        appRequestScope.launch {
            val inputParams = mapOf(
                "nurseCollectId" to nurseCollectId
            )
            var tResponse: Any? = null
            tResponse = try {
                //请求接口
                repository.vitalDelete(inputParams.toJson())
            } catch (throwable: Exception) {
                if (isDebug) throwable.printStackTrace()
                ErrorType.HttpError().buildResult(throwable = throwable)
                return@launch
            }

            // A null response ends the request without building any result.
            if (tResponse == null) {
                return@launch
            }

            if (tResponse is String) {
                //成功，返回直接是数据
                val data = tResponse
                // The blank check runs first, and the too-large check runs before isBigData, so
                // text matching both is rejected instead of being returned.
                when {
                    data.isBlank() -> {
                        ErrorType.BackFormatError.buildResult(
                            originData = data,
                            throwable = IllegalArgumentException("返回数据为空")
                        )
                    }

                    data.isMemoryOutBigData() -> {
                        //服务端返回数据过大，不能处理
                        ErrorType.ERROR(message = "数据过大无法解析").buildResult(
                            throwable = IllegalStateException("服务端返回数据过大！")
                        )
                    }

                    data.isBigData() -> {
                        //数据较大，标记为bigData返回
                        ErrorType.SUCCESS.buildResult(
                            data = null,
                            originData = data,
                            extra = "{\"bigData\":true}"
                        )
                    }

                    else -> {
                        val isApiDebug = libMMCPApiIsDebug
                        // Assigned inside the try below; every catch branch returns, so it is
                        // always initialised by the time the code checks the response code.
                        lateinit var jsonObject: JsonObject
                        val xResponse = try {
                            // 解析JSON字符串为JsonObject
                            jsonObject = data.parseJson().asJsonObject
                            // 只读取基本类型字段，其他类型按缺省值处理
                            XBaseResponse(
                                (jsonObject.get("message") as? JsonPrimitive)?.asString,
                                (jsonObject.get("code") as? JsonPrimitive)?.asInt ?: -1,
                                null,
                                (jsonObject.get("success") as? JsonPrimitive)?.asBoolean ?: false,
                                (jsonObject.get("extra") as? JsonPrimitive)?.asString
                            )
                        } catch (throwable: JsonParseException) {
                            if (isApiDebug) throwable.printStackTrace()
                            ErrorType.BackFormatError.buildResult(
                                originData = data,
                                throwable = throwable
                            )
                            return@launch
                        } catch (throwable: IllegalStateException) {
                            if (isApiDebug) throwable.printStackTrace()
                            ErrorType.BackFormatError.buildResult(
                                originData = data,
                                throwable = IllegalArgumentException("返回数据不是JSON对象", throwable)
                            )
                            return@launch
                        } catch (throwable: NumberFormatException) {
                            if (isApiDebug) throwable.printStackTrace()
                            ErrorType.BackFormatError.buildResult(
                                originData = data,
                                throwable = throwable
                            )
                            return@launch
                        }

                        if (xResponse.code == 0) {
                            //成功
                            try {
                                // 从JsonObject中获取data字段
                                val dataElement = jsonObject.get("data")
                                val result: String? = if (dataElement != null) {
                                    // A primitive is unwrapped, so a JSON "abc" gives abc without
                                    // quotes; objects and arrays are passed on as their JSON text.
                                    if (dataElement is JsonPrimitive) dataElement.asString else dataElement.toString()
                                } else {
                                    null
                                }
                                ErrorType.SUCCESS.buildResult(
                                    data = result,
                                    originData = data,
                                    extra = xResponse.extra
                                )
                            } catch (throwable: JsonParseException) {
                                if (isApiDebug) throwable.printStackTrace()
                                ErrorType.ParseBackError.buildResult(
                                    extra = xResponse.extra,
                                    originData = data,
                                    throwable = throwable
                                )
                            } catch (throwable: IllegalStateException) {
                                if (isApiDebug) throwable.printStackTrace()
                                ErrorType.ParseBackError.buildResult(
                                    extra = xResponse.extra,
                                    originData = data,
                                    throwable = IllegalArgumentException("data结构解析失败", throwable)
                                )
                            }
                        } else {
                            //失败，后台服务异常
                            HttpConfig.failInterceptorCall?.invoke(xResponse)?.let {
                                it.buildResult(
                                    originData = data,
                                    extra = xResponse.extra
                                )
                                return@launch
                            }

                            ErrorType.BackServiceError(
                                code = xResponse.code,
                                message = if (xResponse.code != 10000) xResponse.message
                                    ?: "服务异常，请联系技术支持" else "服务异常，请联系技术支持"
                            ).buildResult(
                                originData = data,
                                extra = xResponse.extra
                            )
                        }
                    }
                }
            } else if (tResponse is Response<*>) {
                /**
                 * 返回值类型为Response<ResponseBody>的情况
                 */
                val rawResponse = tResponse.raw()
                val tBody = tResponse.body()
                // A body that is not a ResponseBody, including null, is reported as an unsupported
                // return type.
                if (tBody is ResponseBody) {
                    //返回Response<ResponseBody>时，可保存为文件或直接返回字节流
                    try {
                        val inputStream = tBody.byteStream()
                        val file: File? = null
                        if (file != null) {
                            //获取路径返回文件
                            file.parentFile?.mkdirs()
                            file.outputStream().use {
                                inputStream.copyTo(it)
                            }
                            if (rawResponse.isSuccessful) {
                                //返回成功
                                ErrorType.SUCCESS.buildResult(
                                    data = file
                                )
                            } else {
                                file.delete()//服务调用返回异常，删除文件
                                ErrorType.BackServiceError(
                                    code = rawResponse.code,
                                    message = rawResponse.message.ifEmpty { "服务数据返回异常" }
                                ).buildResult()
                            }
                        } else {
                            //返回直接使用字节流
                            val fileSize = tBody.contentLength()
                            // 30 MiB, which is 31,457,280 bytes.
                            val maxSize = 30 * 1024 * 1024

                            // contentLength() is -1 when the length is unknown, so this check
                            // passes and only the running count in the loop limits size.
                            if (fileSize > maxSize) {
                                ErrorType.ERROR().buildResult(
                                    throwable = IllegalStateException("字节流过大")
                                )
                                return@launch
                            }

                            val buffer = ByteArray(8192)
                            val outputStream = ByteArrayOutputStream()
                            var bytesRead: Int
                            var totalRead = 0L

                            while (inputStream.read(buffer).also { bytesRead = it } != -1) {
                                totalRead += bytesRead
                                // Checked before writing, so the output buffer never holds more
                                // than maxSize bytes.
                                if (totalRead > maxSize) {
                                    ErrorType.ERROR().buildResult(
                                        throwable = IllegalStateException("字节流过大")
                                    )
                                    return@launch
                                }
                                outputStream.write(buffer, 0, bytesRead)
                            }

                            // The HTTP status is checked only after the body has been read, so
                            // error bodies are read up to the same limit.
                            if (rawResponse.isSuccessful) {
                                ErrorType.SUCCESS.buildResult(
                                    data = outputStream.toByteArray()
                                )
                            } else {
                                ErrorType.BackServiceError(
                                    rawResponse.code,
                                    rawResponse.message.ifEmpty { "服务数据返回异常" }
                                ).buildResult()
                            }
                        }
                    } catch (throwable: Exception) {
                        if (isDebug) throwable.printStackTrace()
                        ErrorType.BackFormatError.buildResult(
                            throwable = throwable
                        )
                    }
                } else {
                    ErrorType.ERROR().buildResult(
                        throwable = IllegalArgumentException("定义返回数据类型不支持")
                    )
                }
            } else {
                ErrorType.ERROR().buildResult(
                    throwable = IllegalArgumentException("定义返回数据类型不支持")
                )
            }
        }
    }

    // Empty when there is no work info or org id.
    val orgId: String get() = repository.getWorkInfo()?.data?.workingRegionOrgId ?: ""
    val groupOrgId: String get() = repository.getWorkInfo()?.data?.employee?.groupOrgId ?: ""

    fun onSave(file: File?, duration: String, data: String, nurId: String) {
        // A null file posts the failure at once and sends no request.
        if (file == null) {
            voiceSaveState.postFail("录音文件异常")
            return
        }
        viewModelScope.launch(Dispatchers.IO) {
            onSaveRequest(
                this@WinTalkModel,
                true,
                null,
                this@WinTalkModel,
                duration,
                data,
                nurId,
                file,
                this@WinTalkModel
            )
        }
    }

    fun startMeeting(params: Map<String, Any?>, isCloud: Boolean) {
        // Loading is set on the calling thread before the IO coroutine starts, so observers see it
        // right away.
        startMeetingState.startLoading()
        viewModelScope.launch(Dispatchers.IO) {
            startMeetingRequest(
                this@WinTalkModel,
                true,
                null,
                this@WinTalkModel,
                params,
                isCloud,
                this@WinTalkModel
            )
        }
    }

    fun stopMeeting(meetingId: String, isCloud: Boolean) {
        // Skips the call while a stop is already loading, so repeated taps cannot send duplicate
        // stop requests.
        if (stopMeetingState.isLoading) return
        stopMeetingState.startLoading()
        viewModelScope.launch(Dispatchers.IO) {
            stopMeetingRequest(this@WinTalkModel, true, null, this@WinTalkModel, meetingId, isCloud, this@WinTalkModel)
        }
    }

    fun updateCheck() {
        viewModelScope.launch {
            // Always reports "true" after a one-second delay; no request is made.
            delay(1000)
            versionState.postSuccess("true")
        }
    }
}
