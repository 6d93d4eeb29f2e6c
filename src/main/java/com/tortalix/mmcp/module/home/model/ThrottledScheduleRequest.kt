/*
 * Fetches the current month's schedule through mainViewModel.repository, turns whatever the call
 * returns into an XResult, posts it to mainViewModel.dateState and then frees throttleLock after a
 * delay. A String result is read as a JSON envelope with code, message, success, extra and data,
 * and code 0 means data is decoded as a List of DateBean. A Response result is treated as a raw
 * download, either kept in memory up to 30 MiB or streamed to filePath. Each branch posts one
 * result and launches a coroutine in viewModel.viewModelScope that waits successDelay or
 * failDelay, depending on whether the result is SUCCESS or FAIL, and then calls unlock. The
 * function only releases the lock and never acquires it.
 */
package com.tortalix.mmcp.module.home.model

import androidx.lifecycle.viewModelScope
import com.google.gson.JsonParseException
import com.google.gson.JsonPrimitive
import com.tortalix.libbase.base.state.ErrorType
import com.tortalix.libbase.base.state.XResult
import com.tortalix.libbase.base.util.DateRegex
import com.tortalix.libbase.base.util.dateToString
import com.tortalix.libbase.base.util.toJson
import com.tortalix.libmmcpapi.api.HttpConfig
import com.tortalix.libmmcpapi.api.bean.XBaseResponse
import com.tortalix.libmmcpapi.api.util.isBigData
import com.tortalix.libmmcpapi.api.util.isMemoryOutBigData
import com.tortalix.libmmcpapi.api.util.libMMCPApiIsDebug
import com.tortalix.libmmcpapi.api.util.xbaseGson
import com.tortalix.libmmcpapi.api.viewmodel.IViewModel
import com.tortalix.libmmcpapi.api.viewmodel.ThrottleLock
import com.tortalix.libmmcpcommon.bean.DateBean
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.util.Date
import com.google.gson.JsonParser
import kotlin.reflect.jvm.javaType
import kotlin.reflect.typeOf
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import okhttp3.ResponseBody
import retrofit2.Response

// 包装节流的Request请求
suspend fun IViewModel.throttledScheduleRequest(
    isInterceptor: Boolean,
    filePath: File?,
    throttleLock: ThrottleLock,
    viewModel: IViewModel,
    mainViewModel: MainViewModel
) {
    // The try covers only building the parameters and making the request, so parsing failures
    // further down are handled by their own catches and not by this one.
    val result = try {
        // Each id is read through optional chains on workInfo, so a missing workInfo, data or
        // employee gives a null value rather than an exception.
        val groupOrgId = mapOf("groupOrgId" to mainViewModel.repository.workInfo?.data?.employee?.groupOrgId)
        val regionOrgId = mapOf("regionOrgId" to mainViewModel.repository.workInfo?.data?.workingRegionOrgId)
        val empId = mapOf("empId" to mainViewModel.repository.workInfo?.data?.employee?.empId)
        // The month entry is the current time formatted with DateRegex.dateRegex6, so the query
        // always targets the month in which the call runs.
        val ponts = mapOf("month" to Date().time.dateToString(DateRegex.dateRegex6))
        // Adding the four single-entry maps gives one map with the keys groupOrgId, regionOrgId,
        // empId and month, which is serialized to JSON as the request parameter.
        val params = (groupOrgId + regionOrgId + empId + ponts).toJson()

        // This value becomes result, and the when below dispatches on its runtime type.
        mainViewModel.repository.getScheduleFromDate(params)
    } catch (e: Exception) {
        if (isDebug)
            e.printStackTrace()
        val baseResponse = ErrorType.HttpError().buildResult(throwable = e)
        mainViewModel.dateState.post(baseResponse)
        // The delay is picked from the runtime kind of the result rather than assumed, the same
        // pattern every branch below repeats before unlocking.
        val delayTime = when (baseResponse) {
            is XResult.SUCCESS -> throttleLock.config.successDelay
            is XResult.FAIL -> throttleLock.config.failDelay
        }
        // The unlock runs in its own coroutine, so this function returns without waiting for the
        // delay.
        viewModel.viewModelScope.launch {
            delay(delayTime)
            throttleLock.unlock()
        }
        // Null signals that the failure has already been posted and the unlock scheduled, so the
        // block below is skipped.
        null
    }
    if (result != null) {
        when (result) {
            // 当定义方法结果是string类型时，解析XbaseResponse
            is String -> {
                // The memory check runs before isBigData, so a string that matches both becomes an
                // error instead of a success.
                val baseResponse = when {
                    result.isBlank() -> ErrorType.BackFormatError.buildResult(
                        json = result,
                        throwable = IllegalArgumentException("返回数据为空")
                    )
                    result.isMemoryOutBigData() -> ErrorType.ERROR(message = "数据过大无法解析").buildResult(
                        throwable = IllegalStateException("服务端返回数据过大！")
                    )
                    // A big payload is passed on as success without parsed data: the raw text
                    // travels in json, and the extra string marks it as big data.
                    result.isBigData() -> ErrorType.SUCCESS.buildResult(
                        data = null,
                        json = result,
                        extra = "{\"bigData\":true}"
                    )
                    else -> run parse@{
                        val isApiDebug = libMMCPApiIsDebug
                        // Only the envelope fields are read here, and data stays in jsonObject
                        // until code turns out to be 0. A missing or non-primitive code becomes
                        // -1, and a missing success becomes false.
                        val (jsonObject, response) = try {
                            // asJsonObject throws IllegalStateException when the top level is an
                            // array or a primitive, which the second catch turns into a "not a
                            // JSON object" format error.
                            val parsed = JsonParser.parseString(result).asJsonObject
                            // asInt on a non-numeric primitive such as "abc" throws
                            // NumberFormatException, which the third catch handles.
                            val code = parsed.get("code")?.takeIf { it.isJsonPrimitive }?.asInt ?: -1
                            val message = parsed.get("message")?.takeIf { it.isJsonPrimitive }?.asString
                            val success = parsed.get("success")?.takeIf { it.isJsonPrimitive }?.asBoolean ?: false
                            val extra = parsed.get("extra")?.takeIf { it.isJsonPrimitive }?.asString
                            // The envelope is built without data, since data is decoded separately
                            // below.
                            parsed to XBaseResponse(message, code, null, success, extra)
                        } catch (e: JsonParseException) {
                            if (isApiDebug)
                                e.printStackTrace()
                            // return@parse makes the error result the value of the run block, so
                            // it still reaches the post after the when.
                            return@parse ErrorType.BackFormatError.buildResult(json = result, throwable = e)
                        } catch (e: IllegalStateException) {
                            if (isApiDebug)
                                e.printStackTrace()
                            return@parse ErrorType.BackFormatError.buildResult(
                                json = result,
                                throwable = IllegalArgumentException("返回数据不是JSON对象", e)
                            )
                        } catch (e: NumberFormatException) {
                            if (isApiDebug)
                                e.printStackTrace()
                            return@parse ErrorType.BackFormatError.buildResult(json = result, throwable = e)
                        }
                        // Only code picks the branch; the success flag read above is not
                        // consulted. For example, {"code":0,"success":false,"data":[]} takes the
                        // success path with an empty list.
                        if (response.code == 0) {
                            try {
                                val dataElement = jsonObject.get("data")
                                // dataType is fixed to List here, so the decode on the List branch
                                // is the one that runs.
                                val dataType: Class<*> = List::class.java
                                val data: Any? = if (dataType == String::class.java) {
                                    when (dataElement) {
                                        null -> null
                                        is JsonPrimitive -> dataElement.asString as List<DateBean>
                                        else -> dataElement.toString() as List<DateBean>
                                    }
                                } else if (dataType == List::class.java) {
                                    // typeOf keeps the DateBean element type, so Gson builds
                                    // DateBean objects instead of the generic maps it would
                                    // produce for a raw List.
                                    xbaseGson.fromJson<Any?>(dataElement, typeOf<List<DateBean>>().javaType) as List<DateBean>?
                                } else {
                                    xbaseGson.fromJson(dataElement, List::class.java)
                                }
                                // The envelope's extra string is passed on with the decoded list.
                                ErrorType.SUCCESS.buildResult(data = data, json = result, extra = response.extra)
                            } catch (e: JsonParseException) {
                                if (isApiDebug)
                                    e.printStackTrace()
                                // Gson's syntax errors, such as data being an object where an
                                // array is expected, become ParseBackError while keeping the raw
                                // json and extra.
                                ErrorType.ParseBackError.buildResult(json = result, throwable = e, extra = response.extra)
                            } catch (e: IllegalStateException) {
                                if (isApiDebug)
                                    e.printStackTrace()
                                // IllegalStateException is wrapped with a message saying the data
                                // structure could not be parsed, so the cause is kept.
                                ErrorType.ParseBackError.buildResult(
                                    json = result,
                                    throwable = IllegalArgumentException("data结构解析失败", e),
                                    extra = response.extra
                                )
                            }
                        } else {
                            // With isInterceptor set, HttpConfig.failInterceptorCall may map the
                            // failed envelope to its own ErrorType. A missing hook or a null
                            // return falls through to the default service error.
                            if (isInterceptor) {
                                val type = HttpConfig.failInterceptorCall?.invoke(response)
                                if (type != null) {
                                    return@parse type.buildResult(json = result, extra = response.extra)
                                }
                            }
                            val code = response.code
                            // 10000时不透出服务端消息
                            val message = if (response.code != 10000) {
                                response.message ?: "服务异常，请联系技术支持"
                            } else {
                                "服务异常，请联系技术支持"
                            }
                            ErrorType.BackServiceError(code, message).buildResult(json = result, extra = response.extra)
                        }
                    }
                }
                // Whichever case produced baseResponse, a String result is posted once here and
                // then unlocked once.
                mainViewModel.dateState.post(baseResponse)
                val delayTime = when (baseResponse) {
                    is XResult.SUCCESS -> throttleLock.config.successDelay
                    is XResult.FAIL -> throttleLock.config.failDelay
                }
                viewModel.viewModelScope.launch {
                    delay(delayTime)
                    throttleLock.unlock()
                }
            }
            // 当定义方法结果是Response类型时，用于下载文件
            is Response<*> -> {
                // A null body reaches the empty-body service error below.
                if (result.body() == null || result.body() is ResponseBody) {
                    // The finally below closes the body on every exit from this try, including the
                    // early return when the size cap is exceeded.
                    try {
                        (result.body() as ResponseBody?)?.let { body ->
                            // 设置一个8k缓冲池读取
                            val byteStream = body.byteStream()
                            // Each read pulls at most 8 KB (8192 bytes) from the stream.
                            val byteArray = ByteArray(1024 * 8)
                            // In memory mode the cap of 30 shl 20 = 31,457,280 bytes is checked
                            // twice: first against the declared length, which OkHttp reports as -1
                            // when unknown and which therefore passes, and then against the
                            // running count of bytes read.
                            if (filePath == null) { // 存为byte数组/解析数据
                                // 解析数据时判断数据总量不能超过30M
                                if (body.contentLength() > 30 shl 20) { // 字节流过大
                                    val baseResponse = ErrorType.ERROR().buildResult(throwable = IllegalStateException("字节流过大"))
                                    mainViewModel.dateState.post(baseResponse)
                                    val delayTime = when (baseResponse) {
                                        is XResult.SUCCESS -> throttleLock.config.successDelay
                                        is XResult.FAIL -> throttleLock.config.failDelay
                                    }
                                    viewModel.viewModelScope.launch {
                                        delay(delayTime)
                                        throttleLock.unlock()
                                    }
                                } else {
                                    val byteArrayOutPutStream = ByteArrayOutputStream()
                                    var totalReadNum: Long = 0
                                    while (true) {
                                        val readNum = byteStream.read(byteArray)
                                        if (readNum == -1) {
                                            break
                                        }
                                        totalReadNum += readNum
                                        // Going over the cap posts an error and returns from the
                                        // whole function, and the bytes collected so far are
                                        // dropped.
                                        if (totalReadNum > 30 shl 20) {
                                            val baseResponse = ErrorType.ERROR().buildResult(throwable = IllegalStateException("字节流过大"))
                                            mainViewModel.dateState.post(baseResponse)
                                            val delayTime = when (baseResponse) {
                                                is XResult.SUCCESS -> throttleLock.config.successDelay
                                                is XResult.FAIL -> throttleLock.config.failDelay
                                            }
                                            viewModel.viewModelScope.launch {
                                                delay(delayTime)
                                                throttleLock.unlock()
                                            }
                                            return
                                        }
                                        byteArrayOutPutStream.write(byteArray, 0, readNum)
                                    }
                                    // The HTTP status is checked only after the body has been
                                    // read, so an error body is also read and capped before it is
                                    // reported.
                                    if (result.isSuccessful) {
                                        val baseResponse = ErrorType.SUCCESS.buildResult(byteArrayOutPutStream.toByteArray())
                                        mainViewModel.dateState.post(baseResponse)
                                        val delayTime = when (baseResponse) {
                                            is XResult.SUCCESS -> throttleLock.config.successDelay
                                            is XResult.FAIL -> throttleLock.config.failDelay
                                        }
                                        viewModel.viewModelScope.launch {
                                            delay(delayTime)
                                            throttleLock.unlock()
                                        }
                                    } else {
                                        // The HTTP status code is reported, and an empty status
                                        // message is replaced with a fixed text.
                                        val baseResponse = ErrorType.BackServiceError(result.code(), result.message()
                                            .ifEmpty { "服务数据返回异常" }).buildResult()
                                        mainViewModel.dateState.post(baseResponse)
                                        val delayTime = when (baseResponse) {
                                            is XResult.SUCCESS -> throttleLock.config.successDelay
                                            is XResult.FAIL -> throttleLock.config.failDelay
                                        }
                                        viewModel.viewModelScope.launch {
                                            delay(delayTime)
                                            throttleLock.unlock()
                                        }
                                    }
                                }
                            } else { // 保存文件到磁盘
                                // The result of mkdirs is not checked; if the directory is
                                // missing, FileOutputStream throws and the outer catch reports it.
                                filePath.parentFile?.mkdirs()
                                // No size cap applies when writing to disk, and use closes the
                                // file even if a read or write throws.
                                FileOutputStream(filePath).use { byteOutPutStream ->
                                    while (true) {
                                        val readNum = byteStream.read(byteArray)
                                        if (readNum == -1) {
                                            break
                                        }
                                        byteOutPutStream.write(byteArray, 0, readNum)
                                    }
                                }
                                if (result.isSuccessful) {
                                    // On success the result carries the File rather than its
                                    // contents.
                                    val baseResponse = ErrorType.SUCCESS.buildResult(filePath)
                                    mainViewModel.dateState.post(baseResponse)
                                    val delayTime = when (baseResponse) {
                                        is XResult.SUCCESS -> throttleLock.config.successDelay
                                        is XResult.FAIL -> throttleLock.config.failDelay
                                    }
                                    viewModel.viewModelScope.launch {
                                        delay(delayTime)
                                        throttleLock.unlock()
                                    }
                                } else {
                                    // On a non-2xx status the file holds the error body, so it is
                                    // deleted before the failure is reported.
                                    filePath.delete()
                                    val baseResponse = ErrorType.BackServiceError(result.code(), result.message()
                                        .ifEmpty { "服务数据返回异常" }).buildResult()
                                    mainViewModel.dateState.post(baseResponse)
                                    val delayTime = when (baseResponse) {
                                        is XResult.SUCCESS -> throttleLock.config.successDelay
                                        is XResult.FAIL -> throttleLock.config.failDelay
                                    }
                                    viewModel.viewModelScope.launch {
                                        delay(delayTime)
                                        throttleLock.unlock()
                                    }
                                }
                            }
                        } ?: kotlin.run {
                            val baseResponse = ErrorType.BackServiceError(result.code(), "响应体为空").buildResult()
                            mainViewModel.dateState.post(baseResponse)
                            val delayTime = when (baseResponse) {
                                is XResult.SUCCESS -> throttleLock.config.successDelay
                                is XResult.FAIL -> throttleLock.config.failDelay
                            }
                            viewModel.viewModelScope.launch {
                                delay(delayTime)
                                throttleLock.unlock()
                            }
                        }
                    } catch (e: Exception) { // 出现区流异常等情况
                        if (isDebug)
                            e.printStackTrace()
                        // Any exception while reading the stream or writing the file ends up here
                        // as BackFormatError, without an HTTP code.
                        val baseResponse = ErrorType.BackFormatError.buildResult(throwable = e)
                        mainViewModel.dateState.post(baseResponse)
                        val delayTime = when (baseResponse) {
                            is XResult.SUCCESS -> throttleLock.config.successDelay
                            is XResult.FAIL -> throttleLock.config.failDelay
                        }
                        viewModel.viewModelScope.launch {
                            delay(delayTime)
                            throttleLock.unlock()
                        }
                    } finally {
                        (result.body() as? ResponseBody)?.close()
                    }
                } else { // 响应体类型不是ResponseBody
                    // A Response whose body was converted to some other type is rejected without
                    // being read.
                    val baseResponse = ErrorType.ERROR().buildResult(throwable = IllegalArgumentException("定义返回数据类型不支持"))
                    mainViewModel.dateState.post(baseResponse)
                    val delayTime = when (baseResponse) {
                        is XResult.SUCCESS -> throttleLock.config.successDelay
                        is XResult.FAIL -> throttleLock.config.failDelay
                    }
                    viewModel.viewModelScope.launch {
                        delay(delayTime)
                        throttleLock.unlock()
                    }
                }
            }
            else -> {
                // A result that is neither a String nor a Response is rejected as an unsupported
                // return type, and the lock is still released after failDelay or successDelay.
                val baseResponse = ErrorType.ERROR().buildResult(throwable = IllegalArgumentException("定义返回数据类型不支持"))
                mainViewModel.dateState.post(baseResponse)
                val delayTime = when (baseResponse) {
                    is XResult.SUCCESS -> throttleLock.config.successDelay
                    is XResult.FAIL -> throttleLock.config.failDelay
                }
                viewModel.viewModelScope.launch {
                    delay(delayTime)
                    throttleLock.unlock()
                }
            }
        }
    }
}
