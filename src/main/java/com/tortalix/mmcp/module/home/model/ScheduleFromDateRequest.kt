/*
 * Fetches one month of schedule data through the repository, turns whatever the call returns into
 * an XResult<List<DateBean>>, caches a successful non-null list in calenderData under dateKey and
 * publishes the result on dateState. A String reply is size-checked, parsed as a JSON envelope,
 * and its data field is decoded only when code is 0. A Retrofit Response has its raw body read
 * either into memory under a byte cap or into saveFile, and any other reply type becomes an error.
 * Each path posts to dateState exactly once, either early with a return or through the shared post
 * at the end. The model argument is used only for its isDebug flag.
 */
package com.tortalix.mmcp.module.home.model

import com.google.gson.JsonObject
import com.google.gson.JsonSyntaxException
import com.tortalix.libbase.base.state.ErrorType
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
import com.google.gson.JsonParser
import okhttp3.ResponseBody
import retrofit2.Response
import java.io.ByteArrayOutputStream
import java.io.File
import kotlin.reflect.jvm.javaType
import kotlin.reflect.typeOf

/**
 * 按月份请求日程数据，成功时以 dateKey 缓存到 calenderData，并通过 dateState 发布结果
 */
 suspend fun scheduleFromDateRequest(model:IViewModel, isInterceptor: Boolean, saveFile: File?, schduleModel:ScheduleModel,month:String,dateKey:String){

        // The month argument is combined with calenderRequest() and serialized to JSON as the
        // request body; the reply is typed loosely, so the when below dispatches on its runtime
        // type.
        val requestRes=try {
            schduleModel.repository.getScheduleFromDate(json= (schduleModel.calenderRequest()+ ("month" to month)).toJson())
        }catch (e:Exception){
            // A call that throws is reported as HttpError and posted right away, and the return
            // skips the shared post at the end.
            if (model.isDebug()
            ) e.printStackTrace()
            ErrorType.HttpError().buildResult<List<DateBean>>(error = e).apply {
                if (this.isSuccessful()) (this as XResult.SUCCESS<List<DateBean>>).data?.let {
                    schduleModel.calenderData.put(dateKey, it)
                }
                schduleModel.dateState.post(this)
            }
            return
        }
        // Every branch that reaches the final post assigns res exactly once; branches that post
        // for themselves return instead.
        val res:XResult<List<DateBean>>
        when(requestRes){
            is String ->{
                // Blank text such as "" or "   " never reaches the parser and becomes
                // BackFormatError carrying the raw text.
                if (requestRes.isBlank()) {
                    res = ErrorType.BackFormatError.buildResult(
                        repBackStr = requestRes,
                        error = IllegalArgumentException("返回数据为空")
                    )
                }else {
                    // The size checks run before any parsing. Text too large for memory is an
                    // error, while merely big text is returned as SUCCESS with a null list, the
                    // raw string and extra {"bigData":true}, so nothing is cached for it.
                    if (isMemoryOutBigData(requestRes)) {
                        res = ErrorType.ERROR(message = "数据过大无法解析").buildResult(
                            error = IllegalStateException("服务端返回数据过大！")
                        )
                    } else if (isBigData(requestRes)) {
                        res =
                            ErrorType.SUCCESS.buildResult(null, requestRes, extra = "{\"bigData\":true}")
                    } else {
                        // resJson is declared outside the try so it is still in scope for decoding
                        // data; it is always assigned once the try completes, because every catch
                        // returns.
                        val resJson: JsonObject
                        val response=try {
                            // Gson's asJsonObject throws IllegalStateException when the text is
                            // valid JSON but not an object, for example a top-level array; the
                            // second catch reports that case.
                            resJson=JsonParser.parseString(requestRes).asJsonObject
                            // Each envelope field is read only when it is a primitive. A missing
                            // code becomes -1 and a missing success becomes false, and a
                            // non-numeric code string makes asInt throw NumberFormatException,
                            // which the third catch handles.
                            XBaseResponse(
                                message = resJson.get("message")?.takeIf { it.isJsonPrimitive }?.asString,
                                code = resJson.get("code")?.takeIf { it.isJsonPrimitive }?.asInt ?: -1,
                                data = null,
                                success = resJson.get("success")?.takeIf { it.isJsonPrimitive }?.asBoolean ?: false,
                                extra = resJson.get("extra")?.takeIf { it.isJsonPrimitive }?.asString
                            )
                        }catch (e: JsonSyntaxException) {
                            // These parse failures post and return directly, so calenderData is
                            // left untouched.
                            if (libMMCPApiIsDebug) e.printStackTrace()
                            ErrorType.BackFormatError.buildResult<List<DateBean>>(
                                repBackStr = requestRes,
                                error = e
                            ).apply {
                                schduleModel.dateState.post(this)
                            }
                            return
                        }catch (e: IllegalStateException) {
                            if (libMMCPApiIsDebug) e.printStackTrace()
                            ErrorType.BackFormatError.buildResult<List<DateBean>>(
                                repBackStr = requestRes,
                                error = IllegalArgumentException("返回数据不是JSON对象", e)
                            ).apply {
                                schduleModel.dateState.post(this)
                            }
                            return
                        }catch (e: NumberFormatException) {
                            if (libMMCPApiIsDebug) e.printStackTrace()
                            ErrorType.BackFormatError.buildResult<List<DateBean>>(
                                repBackStr = requestRes,
                                error = e
                            ).apply {
                                schduleModel.dateState.post(this)
                            }
                            return
                        }
                        // Success is decided by code alone: 0 decodes data, and any other value,
                        // including the -1 default, goes to the failure branch.
                        res = if (response.code == 0) try {
                            // data is decoded with xbaseGson into List<DateBean> using the
                            // reflected generic type; an absent or JSON-null data gives a null
                            // list, which is still SUCCESS but is not cached.
                            ErrorType.SUCCESS.buildResult(
                                xbaseGson.fromJson<Any?>(resJson.get("data"), typeOf<List<DateBean>>().javaType) as List<DateBean>?,
                                requestRes,extra=response.extra)
                        }catch (e: JsonSyntaxException) {
                            // A malformed data element becomes ParseBackError that keeps the raw
                            // text and the envelope's extra.
                            if (libMMCPApiIsDebug
                            ) e.printStackTrace()
                            ErrorType.ParseBackError.buildResult<List<DateBean>>(
                                repBackStr = requestRes,
                                error = e,
                                extra=response.extra

                            )
                        }catch (e: IllegalStateException){
                            // A data element of the wrong shape, for example an object where a
                            // list is expected, is wrapped so the error names the data structure.
                            if (libMMCPApiIsDebug
                            ) e.printStackTrace()

                            ErrorType.ParseBackError.buildResult<List<DateBean>>(
                                repBackStr = requestRes,
                                 extra=response.extra,
                                error =IllegalArgumentException("data结构解析失败", e)

                            )
                        }else {
                            (if (isInterceptor) HttpConfig.failInterceptorCall?.invoke(response)?.let {
                                // When isInterceptor is true and HttpConfig.failInterceptorCall is
                                // set, it may map the envelope to an ErrorType. A null from it, or
                                // isInterceptor false, falls through to the BackServiceError
                                // below.
                                it.buildResult<List<DateBean>>(
                                    repBackStr = requestRes,
                                    extra=response.extra
                                )
                            } else null) ?: run {
                                ErrorType.BackServiceError(
                                    code = response.code,
                                    message = when {
                                        // Code 10000 always gets the fixed support message, even
                                        // if the server sent its own; other codes use the server
                                        // message, or the same fixed text when it is absent.
                                        response.code == 10000 -> "服务异常，请联系技术支持"
                                        else -> response.message ?: "服务异常，请联系技术支持"
                                    }
                                ).buildResult<List<DateBean>>(
                                    repBackStr = requestRes,
                                    extra=response.extra
                                )
                            }
                        }
                    }

                }
                // Only a success with a non-null list is cached, so a big-data or null-data
                // success leaves any earlier entry for dateKey in place.
                if (res.isSuccessful()) (res as XResult.SUCCESS<List<DateBean>>).data?.let {
                    schduleModel.calenderData.put(dateKey, it)
                }
            }
            is Response<*> ->{

                // Only a null body or a raw ResponseBody is read here; a Response whose body was
                // already converted to another type goes to the else error.
                if (requestRes.body() == null || requestRes.body() is ResponseBody)  res =  try {

                    // A null body posts a BackServiceError with the HTTP status code and returns;
                    // the finally block still runs.
                    val body = requestRes.body() as ResponseBody? ?: return schduleModel.dateState.post(
                            ErrorType.BackServiceError(requestRes.code(), "响应体为空").buildResult<List<DateBean>>()
                            .apply {
                                if (this.isSuccessful()) (this as XResult.SUCCESS<List<DateBean>>).data?.let {
                                    schduleModel.calenderData.put(dateKey, it)
                                }
                            }
                    )
                    val source = body.byteStream()
                    source.let {
                        // One 8192-byte buffer (1024*8) is reused for every read in both the
                        // memory and the file branch.
                        val byte=1024*8
                        val buffer = ByteArray(byte)
                        // The cap of 31457280 bytes applies only when the body is read into
                        // memory.
                        val maxBit = 31457280L
                        if (saveFile == null) {
                            // OkHttp's contentLength() is -1 when the length is unknown, so this
                            // early check passes and only the running total below guards the size.
                            if (body.contentLength() > maxBit) return schduleModel.dateState.post(
                                ErrorType.ERROR().buildResult<List<DateBean>>(
                                error = IllegalStateException("字节流过大")).apply {
                                if (this.isSuccessful()) (this as XResult.SUCCESS<List<DateBean>>).data?.let {
                                    schduleModel.calenderData.put(dateKey, it)
                                }
                            })
                            var totalBytesRead = 0L
                            ByteArrayOutputStream().let {
                                while (true) {
                                    val bytesRead = source.read(buffer)
                                    if (bytesRead == -1) break
                                    // The total is checked after each read but before the write.
                                    // After 3840 full reads of 8192 bytes the total is exactly
                                    // 31457280 and still allowed, and any further byte triggers
                                    // the error.
                                    totalBytesRead += bytesRead
                                    if (totalBytesRead > maxBit) return schduleModel.dateState.post(
                                        ErrorType.ERROR().buildResult<List<DateBean>>(
                                        error = IllegalStateException("字节流过大")).apply {
                                        if (this.isSuccessful()) (this as XResult.SUCCESS<List<DateBean>>).data?.let {
                                            schduleModel.calenderData.put(dateKey, it)
                                        }
                                    })
                                    it.write(buffer, 0, bytesRead)
                                }
                                // A successful HTTP status returns the collected bytes as the raw
                                // string, decoded with the platform default charset and with a
                                // null list, so nothing is cached. Otherwise the HTTP status and
                                // message are used, with a fallback text when the message is
                                // empty.
                                if (requestRes.isSuccessful) {
                                    ErrorType.SUCCESS.buildResult<List<DateBean>>(null, String(it.toByteArray()))
                                } else {
                                    ErrorType.BackServiceError(requestRes.code(), requestRes.message()
                                            .takeIf { it.isNotEmpty() } ?: "服务数据返回异常").buildResult<List<DateBean>>()
                                }.apply {
                                    if (this.isSuccessful()) (this as XResult.SUCCESS<List<DateBean>>).data?.let {
                                        schduleModel.calenderData.put(dateKey, it)
                                    }
                                }
                            }
                        } else {
                            // 处理文件流
                            saveFile.parentFile?.run {
                                // Any parent directories are created first, so outputStream()
                                // below can open a file in a new folder; a failure there surfaces
                                // as an exception caught below.
                                mkdirs()
                            }
                            // use closes the file even if a read or write throws. The whole body
                            // is written without a size cap before the HTTP status is looked at.
                            saveFile.outputStream().use { output ->
                                while (true) {
                                    val bytesRead = source.read(buffer)
                                    if (bytesRead == -1) break
                                    output.write(buffer, 0, bytesRead)
                                }
                            }
                            // The success result carries neither list nor raw text, because the
                            // data lives in saveFile; on a failing status the partial file is
                            // deleted.
                            if (requestRes.isSuccessful) {
                                ErrorType.SUCCESS.buildResult<List<DateBean>>(null)
                            } else {
                                saveFile.delete() // 失败时删除文件
                                ErrorType.BackServiceError(requestRes.code(), requestRes.message()
                                    .takeIf { it.isNotEmpty() } ?: "服务数据返回异常").buildResult<List<DateBean>>()
                            }.apply {
                                if (this.isSuccessful()) (this as XResult.SUCCESS<List<DateBean>>).data?.let {
                                    schduleModel.calenderData.put(dateKey, it)
                                }
                            }
                        }
                    }
                } catch ( e: Exception) {
                    // Any exception while reading or writing, including file errors, becomes
                    // BackFormatError, and the finally block closes the body on every outcome,
                    // early returns included.
                    if (model.isDebug()
                    ) e.printStackTrace()
                    ErrorType.BackFormatError.buildResult<List<DateBean>>(error = e).apply {
                        if (this.isSuccessful()) (this as XResult.SUCCESS<List<DateBean>>).data?.let {
                            schduleModel.calenderData.put(dateKey, it)
                        }
                    }
                } finally {
                    (requestRes.body() as? ResponseBody)?.close()
                } else {
                    // A body of any other type is rejected as an unsupported return type.
                    res = ErrorType.ERROR().buildResult<List<DateBean>>(
                        error = IllegalArgumentException("定义返回数据类型不支持")
                    ).apply {
                        if (this.isSuccessful()) (this as XResult.SUCCESS<List<DateBean>>).data?.let {
                            schduleModel.calenderData.put(dateKey, it)
                        }
                    }
                }
            }
            else -> res = ErrorType.ERROR().buildResult<List<DateBean>>(
                error = IllegalArgumentException("定义返回数据类型不支持")
            ).apply {
                if (this.isSuccessful()) (this as XResult.SUCCESS<List<DateBean>>).data?.let {
                    schduleModel.calenderData.put(dateKey, it)
                }
            }
        }

    // This is the single publishing point for all branches that assigned res; any list has already
    // been put into calenderData, so observers of dateState see the cache updated first.
    schduleModel.dateState.post(res)
    }
