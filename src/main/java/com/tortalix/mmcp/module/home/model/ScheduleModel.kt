package com.tortalix.mmcp.module.home.model

import com.google.gson.JsonObject
import com.google.gson.JsonSyntaxException
import com.tortalix.libbase.base.state.ErrorType
import com.tortalix.libbase.base.state.UiState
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
import com.tortalix.libmmcpcommon.bean.DateBean
import com.tortalix.libmmcpcommon.repository.AppRepository
import json.parseJson
import okhttp3.ResponseBody
import retrofit2.Response
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import kotlin.reflect.jvm.javaType
import kotlin.reflect.typeOf

/**
 * repository and dateState must be assigned before getScheduleFromDate is called. calenderData
 * keeps the last successful list for each date key, and a failed request does not remove it.
 */
class ScheduleModel() {
    //存储每天的日程数据
    val calenderData = HashMap<String, List<DateBean>>()
    //日程请求使用的数据仓库
    lateinit var repository: AppRepository
    //请求结果回传的状态
    lateinit var dateState: UiState
    /**
     * 按月份请求日程数据，成功时缓存数据并回传请求结果
     * @param model ViewModel对象，用于判断是否打印异常信息
     * @param isInterceptor 请求失败时是否先交给失败拦截器处理
     * @param file 不为空时将响应体写入该文件
     * @param month 请求的月份
     * @param date 缓存日程数据使用的key
     */
    suspend fun getScheduleFromDate(model: IViewModel, isInterceptor: Boolean, file: File?, month: String, date: String) {
        //获取参数，并加入请求的月份
        val request = (calenderRequest() + ("month" to month)).toJson()
        //处理结果
        val requestResult = try {
            // Any failure of the request posts an HttpError and returns, so the cache stays as it
            // was.
            repository.getScheduleFromDate(request)
        } catch (e: Exception) {
            if (model.isDebug()) e.printStackTrace()
            ErrorType.HttpError().buildResult(exception = e).run {
                //成功后缓存数据
                if (isSuccessful) {
                    ((this as XResult.SUCCESS<*>).data as List<DateBean>?)?.let{
                        calenderData[date] = it
                    }
                }
                dateState.post(this)
            }
            return
        }

        // A null result posts nothing and leaves the cache unchanged.
        requestResult?.run {
            when (this) {
                //返回String
                is String -> {
                    var code = -1
                    var message: String? = null
                    var success = false
                    var extra: String? = null
                    // This flag is read once for the whole parse. The other branches use
                    // model.isDebug() instead.
                    val debug = libMMCPApiIsDebug
                    val result = if (this.isBlank()) {
                        ErrorType.BackFormatError.buildResult(originData = this,
                            exception = IllegalArgumentException("返回数据为空"))
                    } else if (this.isMemoryOutBigData()) {
                        ErrorType.ERROR(message = "数据过大无法解析").buildResult(exception = IllegalStateException("服务端返回数据过大！"))
                    } else if (this.isBigData()) {
                        // The body is not parsed here. Only the bigData flag is returned as the
                        // success JSON.
                        ErrorType.SUCCESS.buildResult(originData = this, successJson = "{\"bigData\":true}")
                    } else let parse@{
                        // jsonObject is only read after the try block completes, and every catch
                        // returns first.
                        lateinit var jsonObject: JsonObject
                        val response = try {
                            // asJsonObject throws IllegalStateException when the top-level JSON is
                            // not an object.
                            jsonObject = parseJson(this).asJsonObject
                            // Fields that are missing or not primitives fall back to -1, null or
                            // false. A code that is not numeric throws NumberFormatException,
                            // which is handled below.
                            code = jsonObject["code"]?.takeIf { it.isJsonPrimitive }?.asInt ?: -1
                            message = jsonObject["message"]?.takeIf { it.isJsonPrimitive }?.asString
                            success = jsonObject["success"]?.takeIf { it.isJsonPrimitive }?.asBoolean?: false
                            extra = jsonObject["extra"]?.takeIf { it.isJsonPrimitive }?.asString
                            // data is left null here because the list is read straight from
                            // jsonObject later.
                            XBaseResponse(message, code, null, success, extra)
                        } catch (e: JsonSyntaxException) {
                            if (debug) e.printStackTrace()
                            return@parse ErrorType.BackFormatError.buildResult(originData = this,
                                exception = e)
                        } catch (e: IllegalStateException) {
                            if (debug) e.printStackTrace()
                            return@parse ErrorType.BackFormatError.buildResult(originData = this,
                                exception = IllegalArgumentException("返回数据不是JSON对象", e))
                        } catch (e: NumberFormatException) {
                            if (debug) e.printStackTrace()
                            return@parse ErrorType.BackFormatError.buildResult(originData = this,
                                exception = e)
                        }
                        // Success depends on code 0 alone. The success field is only carried
                        // inside the response object.
                        if (response.code == 0) {
                            try {
                                //成功
                                ErrorType.SUCCESS.buildResult(xbaseGson.fromJson<Any?>(
                                    jsonObject["data"], typeOf<List<DateBean>>().javaType) as List<DateBean>,
                                    originData = this,
                                    successJson = response.extra
                                )
                            } catch (e: JsonSyntaxException) {
                                if (debug) e.printStackTrace()
                                // A data field of the wrong shape still keeps extra in the result.
                                ErrorType.ParseBackError.buildResult(originData = this,
                                    exception = e,
                                    successJson = response.extra)
                            } catch (e: IllegalStateException) {
                                if (debug) e.printStackTrace()
                                ErrorType.ParseBackError.buildResult(originData = this,
                                    exception = IllegalArgumentException("data结构解析失败", e),
                                    successJson = response.extra)
                            }
                        } else {
                            //判断是否先交给失败拦截器处理
                            (if (isInterceptor) HttpConfig.failInterceptorCall?.invoke(response) else null)
                                ?.buildResult(originData = this,
                                successJson = response.extra) ?: run {
                                // This is used when interception is off, when no interceptor is
                                // set, or when the interceptor returns null. Code 10000 and a
                                // missing message both show the generic text.
                                ErrorType.BackServiceError(response.code, when(response.code) {
                                    //code为10000时不使用服务端返回的提示信息
                                    10000 -> "服务异常，请联系技术支持"
                                    else -> response.message?: "服务异常，请联系技术支持"
                                }) .buildResult(originData = this, successJson = response.extra)
                            }
                        }
                    }
                    //成功后缓存数据
                    if (result.isSuccessful) {
                        ((result as XResult.SUCCESS<*>).data as List<DateBean>?)?.let{
                            calenderData[date] = it
                        }
                    }
                    //请求结果返回
                    dateState.post(result)
                }
                is Response<*> -> {
                    if (this.body() is ResponseBody) {
                        try {
                            val defaultMessage = "服务数据返回异常"
                            val body = this.body() as ResponseBody?
                            val result = if (body == null) {
                                ErrorType.BackServiceError(this.code(), "响应体为空").buildResult()
                            } else {
                                val inputStream = body.byteStream()
                                // The same buffer is reused for both the file copy and the
                                // in-memory read.
                                val buffer = ByteArray(8192) // 缓冲区
                                if (file != null) {
                                    //复制文件
                                    file.parentFile?.mkdirs()
                                    // The body is written before the HTTP status is checked.
                                    // FileOutputStream truncates any existing file at this path.
                                    FileOutputStream(file).use { fileStream ->
                                        while (true) {
                                            val read = inputStream.read(buffer)
                                            if (read == -1) break
                                            fileStream.write(buffer, 0, read)
                                        }
                                    }
                                    if (this.isSuccessful) ErrorType.SUCCESS.buildResult(file)
                                    else {
                                        // On a failed status, the file that holds the error body
                                        // is removed so that no partial result is left behind.
                                        file.delete()
                                        ErrorType.BackServiceError(this.code(),
                                            this.message().ifEmpty { defaultMessage }).buildResult()
                                    }
                                } else if (body.contentLength() > 31457280L) {
                                    //不复制文件时最多读取30MB
                                    ErrorType.ERROR().buildResult(exception = IllegalStateException("字节流过大"))
                                } else {
                                    //不复制文件
                                    //存储读取到的数据
                                    val outputStream = ByteArrayOutputStream()
                                    var fileSize = 0L
                                    //读取数据到outputStream，超过30MB时停止读取
                                    var bytesRead = inputStream.read(buffer)
                                    while (bytesRead != -1) {
                                        fileSize += bytesRead
                                        // The total includes the chunk that crosses the limit, and
                                        // that chunk is not written. For example, 3840 reads of
                                        // 8192 bytes reach exactly 31457280 and are still kept;
                                        // the next read goes over it and stops the loop.
                                        if (fileSize > 31457280L) break
                                        outputStream.write(buffer, 0, bytesRead)
                                        bytesRead = inputStream.read(buffer)
                                    }
                                    // The loop leaves bytesRead at -1 only when the stream was
                                    // fully read, so any other value means the 30MB limit stopped
                                    // it.
                                    if (bytesRead != -1) ErrorType.ERROR().buildResult(exception = IllegalStateException("字节流过大"))
                                    else if (this.isSuccessful) ErrorType.SUCCESS.buildResult(outputStream.toByteArray())
                                    else ErrorType.BackServiceError(this.code(),
                                        this.message().ifEmpty { defaultMessage }).buildResult()
                                }
                            }
                            //成功后缓存数据
                            if (result.isSuccessful) {
                                ((result as XResult.SUCCESS<*>).data as List<DateBean>?)?.let{
                                    calenderData[date] = it
                                }
                            }
                            //请求结果返回
                            dateState.post(result)
                        } catch (e: Exception) {
                            //异常时返回
                            if (model.isDebug()) e.printStackTrace()
                            ErrorType.BackFormatError.buildResult(exception = e).run {
                                //成功后缓存数据
                                if (isSuccessful) {
                                    ((this as XResult.SUCCESS<*>).data as List<DateBean>?)?.let{
                                        calenderData[date] = it
                                    }
                                }
                                //请求结果返回
                                dateState.post(this)
                            }
                        }
                    } else {
                        // Only a ResponseBody body is supported. Any other body type is posted as
                        // an error.
                        ErrorType.ERROR().buildResult(exception = IllegalArgumentException("定义返回数据类型不支持")).run {
                            //成功后缓存数据
                            if (isSuccessful) {
                                ((this as XResult.SUCCESS<*>).data as List<DateBean>?)?.let{
                                    calenderData[date] = it
                                }
                            }
                            //请求结果返回
                            dateState.post(this)
                        }
                    }
                }
                //其他
                else -> ErrorType.ERROR().buildResult(exception = IllegalArgumentException("定义返回数据类型不支持")).run {
                    //成功后缓存数据
                    if (isSuccessful) {
                        ((this as XResult.SUCCESS<*>).data as List<DateBean>?)?.let{
                            calenderData[date] = it
                        }
                    }
                    //请求结果返回
                    dateState.post(this)
                }
            }
        }
    }
    /**
     * 日历请求的基础参数
     */
    fun calenderRequest(): HashMap<String, String> = hashMapOf()
}
