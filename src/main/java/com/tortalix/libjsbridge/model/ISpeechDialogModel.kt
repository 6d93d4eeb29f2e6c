package com.tortalix.libjsbridge.model

import androidx.lifecycle.viewModelScope
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.google.gson.t_2
import com.tortalix.libbase.base.log.LogTag
import com.tortalix.libbase.base.log.XLog
import com.tortalix.libbase.base.state.ErrorType
import com.tortalix.libbase.base.state.UiState
import com.tortalix.libbase.base.util.toJson
import com.tortalix.libbase.base.util.urlDecode
import com.tortalix.libjsbridge.bean.MatchHospitalBean
import com.tortalix.libjsbridge.bean.SpeechCommand
import com.tortalix.libmmcpapi.api.HttpConfig
import com.tortalix.libmmcpapi.api.bean.XBaseResponse
import com.tortalix.libmmcpapi.api.util.isBigData
import com.tortalix.libmmcpapi.api.util.isMemoryOutBigData
import com.tortalix.libmmcpapi.api.util.libMMCPApiIsDebug
import com.tortalix.libmmcpapi.api.util.xbaseGson
import com.tortalix.libmmcpapi.api.viewmodel.IViewModel
import json.JsonTextParser
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.ResponseBody
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream

abstract class ISpeechDialogModel(
    val webModel: IWebModel
) : IViewModel() {


    /**
     * Created on first access; the same instance is returned by the getter and receives every
     * post.
     */
    private val matchHospitalByLocationState: UiState<MatchHospitalBean> by lazy {
        UiState()
    }


    fun getMatchHospitalByLocationState(): UiState<MatchHospitalBean> = matchHospitalByLocationState

    fun matchHospitalByLocation(longitude: String, latitude: String) {
        (matchHospitalByLocationState)?.startLoading()
        viewModelScope.launch(Dispatchers.IO) {
            // request options: fail interceptor enabled, response body kept in memory
            val isInterceptor = true
            val filePath: File? = null
            val ret = try {
                val object11 =
                    mapOf("longitude" to longitude, "latitude" to latitude).toJson()
                webModel.matchHospitalByLocation(object11)
            } catch (e: Exception) {
                // Stack traces are printed only in debug builds. The error is always posted to the
                // state.
                if (isDebug()) e.printStackTrace()
                val xresult =
                    ErrorType.HttpError().buildResult(ex = e)
                matchHospitalByLocationState.post(xresult)
                return@launch
            } ?: return@launch
            // The request may return a String or a retrofit2 Response; any other type is reported
            // as unsupported.
            val response = when (ret) {
                is String -> {
                    // Size checks run before any parsing, so a string flagged as oversized is
                    // never handed to the JSON parser.
                    if (ret.isBlank()) {
                        ErrorType.BackFormatError.buildResult(
                            srcData = ret,
                            ex = IllegalArgumentException("返回数据为空")
                        )
                    } else if (ret.isMemoryOutBigData()) {
                        ErrorType.ERROR(mess = "数据过大无法解析")
                            .buildResult(ex = IllegalStateException("服务端返回数据过大！"))
                    } else if (ret.isBigData()) {
                        // Big data is reported as success with null data. The raw string goes in
                        // srcData, and the extra flag tells consumers to read it from there.
                        ErrorType.SUCCESS.buildResult(
                            data = null,
                            srcData = ret,
                            extra = "{\"bigData\":true}"
                        )
                    } else run parse@{
                        val success: JsonObject
                        val xbaseResponse: XBaseResponse
                        try {
                            success =
                                JsonTextParser.parseString(ret).asJsonObject
                            // A missing or non-primitive "code" becomes -1 and goes to the failure
                            // branch. A primitive that is not numeric throws
                            // NumberFormatException, which is caught below.
                            val code =
                                (success["code"] as? JsonPrimitive)?.asInt
                                    ?: -1
                            xbaseResponse = XBaseResponse(
                                code = code,
                                data = null,
                                success = (success["success"] as? JsonPrimitive)?.asBoolean
                                    ?: false,
                                message = (success["message"] as? JsonPrimitive)?.asString,
                                extra = (success["extra"] as? JsonPrimitive)?.asString
                            )
                        } catch (t: t_2) {
                            if (libMMCPApiIsDebug) t.printStackTrace()
                            return@parse ErrorType.BackFormatError.buildResult(
                                srcData = ret,
                                ex = t
                            )
                        } catch (t: IllegalStateException) {
                            if (libMMCPApiIsDebug) t.printStackTrace()
                            return@parse ErrorType.BackFormatError.buildResult(
                                srcData = ret,
                                ex = IllegalArgumentException("返回数据不是JSON对象", t)
                            )
                        } catch (t: NumberFormatException) {
                            if (libMMCPApiIsDebug) t.printStackTrace()
                            return@parse ErrorType.BackFormatError.buildResult(
                                srcData = ret,
                                ex = t
                            )
                        }
                        // Only code 0 counts as success. The parsed "success" flag is not
                        // consulted here.
                        when (xbaseResponse.code) {
                            0 -> {
                                try {
                                    val dataJson =
                                        success["data"]
                                    val `object` =
                                        xbaseGson.c(
                                            dataJson,
                                            MatchHospitalBean::class.java
                                        )
                                    ErrorType.SUCCESS.buildResult(
                                        data = `object`,
                                        srcData = ret,
                                        extra = xbaseResponse.extra
                                    )
                                } catch (t: t_2) {
                                    if (libMMCPApiIsDebug) t.printStackTrace()
                                    ErrorType.ParseBackError.buildResult(
                                        srcData = ret,
                                        ex = t,
                                        extra = xbaseResponse.extra
                                    )
                                } catch (t: IllegalStateException) {
                                    if (libMMCPApiIsDebug) t.printStackTrace()
                                    ErrorType.ParseBackError.buildResult(
                                        srcData = ret,
                                        ex = IllegalArgumentException(
                                            "data结构解析失败",
                                            t
                                        ),
                                        extra = xbaseResponse.extra
                                    )
                                }
                            }

                            else -> {
                                (if (isInterceptor) {
                                    // The failure interceptor is used only when it is set and
                                    // returns a non-null ErrorType; otherwise this falls through
                                    // to BackServiceError.
                                    HttpConfig.failInterceptorCall?.invoke(xbaseResponse)
                                        ?.buildResult(
                                            srcData = ret,
                                            extra = xbaseResponse.extra
                                        )
                                } else null) ?: ErrorType.BackServiceError(
                                    code = xbaseResponse.code,
                                    mess = xbaseResponse.message?.takeIf { xbaseResponse.code != 10000 }
                                        ?: "服务异常，请联系技术支持"
                                ).buildResult(
                                    srcData = ret,
                                    extra = xbaseResponse.extra
                                )
                            }
                        }
                    }
                }

                is retrofit2.Response<*> -> {
                    val response = ret.raw()
                    when (val data = ret.body()) {
                        is ResponseBody -> {
                            try {
                                val input = data.byteStream()
                                val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
                                val mess = "服务数据返回异常"
                                if (filePath == null) {
                                    // contentLength() is -1 when the size is not declared, so this
                                    // only rejects bodies that declare more than 30 MiB
                                    // (31,457,280 bytes); the read loop below enforces the same
                                    // limit on the bytes actually received.
                                    if (data.contentLength() > (1024 * 1024 * 30)) {
                                        ErrorType.ERROR().buildResult(
                                            ex = IllegalStateException("字节流过大")
                                        )
                                    } else {
                                        val temp = ByteArrayOutputStream()
                                        var total = 0L
                                        var destData: Any?
                                        while (true) {
                                            val num = input.read(buffer)
                                            when (num) {
                                                -1 -> {
                                                    // The HTTP status is checked only after the whole
                                                    // body has been read, so a non-2xx body is still
                                                    // read into memory and then discarded.
                                                    if (response.isSuccessful) {
                                                        destData = ErrorType.SUCCESS.buildResult(
                                                            temp.toByteArray()
                                                        )
                                                    } else {
                                                        val code = response.code()
                                                        val messServer = response.message()
                                                        destData = ErrorType.BackServiceError(
                                                            code,
                                                            if (messServer.isNotEmpty()) messServer else mess
                                                        ).buildResult()
                                                    }
                                                    break
                                                }

                                                else -> {
                                                    total += num
                                                    // The limit is checked before write, so temp never
                                                    // holds more than 30 MiB; once it is exceeded,
                                                    // reading stops and the buffered bytes are dropped.
                                                    if (total > 1024 * 1024 * 30) {
                                                        destData =
                                                            ErrorType.ERROR().buildResult(
                                                                ex = IllegalStateException("字节流过大")
                                                            )
                                                        break
                                                    }
                                                    temp.write(buffer, 0, num)
                                                }
                                            }
                                        }
                                        // destData is the value of this branch; each exit from the
                                        // loop assigns it before break.
                                        destData
                                    }
                                } else {
                                    filePath.parentFile?.mkdirs()
                                    FileOutputStream(filePath).use { output ->
                                        while (true) {
                                            val num = input.read(buffer)
                                            when (num) {
                                                -1 -> break
                                                else -> output.write(buffer, 0, num)
                                            }
                                        }
                                    }
                                    if (response.isSuccessful) {
                                        ErrorType.SUCCESS.buildResult(data = filePath)
                                    } else {
                                        filePath.delete()
                                        val code = response.code()
                                        val messServer = response.message()
                                        ErrorType.BackServiceError(
                                            code,
                                            if (messServer.isNotEmpty()) messServer else mess
                                        ).buildResult()
                                    }
                                }
                            } catch (ex: Exception) {
                                if (isDebug()) ex.printStackTrace()
                                ErrorType.BackFormatError.buildResult(
                                    ex = ex
                                )
                            }
                        }

                        else -> {
                            ErrorType.ERROR().buildResult(
                                ex = IllegalArgumentException("定义返回数据类型不支持")
                            )
                        }
                    }
                }

                else -> {
                    ErrorType.ERROR().buildResult(
                        ex = IllegalArgumentException("定义返回数据类型不支持")
                    )
                }
            }

            (matchHospitalByLocationState)?.post(response)

        }
    }


    fun speechRecognize(text: String, userIdRoles: List<String>, callBack: (SpeechCommand,String,String) -> Unit) {
        // Only the number of roles is logged, not their values.
        XLog.d("获取的角色: ${userIdRoles.size}", LogTag.APP)

        // The request runs on Dispatchers.IO and is cancelled together with viewModelScope.
        viewModelScope.launch(Dispatchers.IO) {
            speechRecognizeRequest(text, userIdRoles, callBack)
        }
    }

    fun aiSpeechRecognizeOffline(file: File,userIdRoles: List<String>, callBack: (SpeechCommand,String,String) -> Unit) {

        // The request runs on Dispatchers.IO, and the file is read inside the launched coroutine,
        // not on the caller's thread.
        viewModelScope.launch(Dispatchers.IO) {
            aiSpeechRecognizeOfflineRequest(file,userIdRoles, callBack)
        }
    }



    /**
     * Headers arrive flattened as name, value, name, value. Stepping by 2 visits only names. The
     * idx + 1 check skips a trailing name with no value. For an empty list the range 0..-1 is
     * empty.
     */
    fun extractSpeechTextFromHeaders(namesAndValues: List<String>): String {
        (0..namesAndValues.size - 1 step 2)
            .forEach { idx ->
                if (idx + 1 < namesAndValues.size &&
                    namesAndValues[idx] == "SPEECH-TEXT")
                {
                    // The first exact, case-sensitive "SPEECH-TEXT" match wins. For ["A", "1",
                    // "SPEECH-TEXT", "v"], index 2 matches and index 3 is passed to urlDecode.
                    return urlDecode(namesAndValues[idx + 1])
                }
            }
        // Returned when no matching header with a value exists.
        return ""
    }
}
