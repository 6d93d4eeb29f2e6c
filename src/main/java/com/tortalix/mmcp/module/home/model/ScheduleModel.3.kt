/*
 * Loads and saves task-frame configuration through AppRepository. getTaskFrame fetches the data
 * into an observable that callers subscribe to through saveTaskFrame, and saveTaskConfig uploads
 * an edited list of TaskFrameConfigBean entries. The nested SaveTaskConfigCall sends the account
 * id and the list as JSON. It then turns whatever comes back (a text body, a retrofit Response or
 * an exception) into an XResult through ErrorType. Whenever that result reports success, it calls
 * getTaskFrame(false) to reload without a loading dialog. Text bodies go through parseResult,
 * which reads the code/message/success/extra envelope, and streamed bodies go through
 * readResponse, which either buffers them in memory or writes them to a file.
 */
package com.tortalix.mmcp.module.home.model

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSyntaxException
import com.tortalix.libbase.base.state.ErrorType
import com.tortalix.libbase.base.state.XResult
import com.tortalix.libbase.base.state.isSuccessful
import com.tortalix.libmmcpapi.api.HttpConfig
import com.tortalix.libmmcpapi.api.bean.XBaseResponse
import com.tortalix.libmmcpapi.api.util.isBigData
import com.tortalix.libmmcpapi.api.util.isMemoryOutBigData
import com.tortalix.libmmcpapi.api.util.libMMCPApiIsDebug
import com.tortalix.libmmcpapi.api.viewmodel.IViewModel
import com.tortalix.libmmcpcommon.bean.SaveConfigRequest
import com.tortalix.libmmcpcommon.repository.AppRepository
import com.google.gson.JsonParser

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import kotlin.coroutines.cancellation.CancellationException

import okhttp3.Response
import okhttp3.ResponseBody

class ScheduleModel : MvvmViewModel() {

    override val repository = AppRepository()

    /**
     * Holds the outcome of the latest task-frame fetch; saveTaskFrame attaches a suspend callback
     * to it and getTaskFrame fills it.
     */
    private val saveTaskFrame = XBooleanLiveData()
    fun saveTaskFrame(success: suspend (Boolean) -> Unit) = saveTaskFrame.observerSt(success = success)
    fun getTaskFrame(toast: Boolean = true) {
        saveTaskFrame.buildObservable {
            // The dialog appears only when toast is true; every reload after a save passes false,
            // so it runs without one.
            if (toast) showLoadingDialog("拉取赛程中...")
            withIO { repository.getTaskFrame() }
        }
    }

    suspend fun saveTaskConfig(
        model: IViewModel,
        isInterceptor: Boolean,
        destPath: String?,
        list: MutableList<TaskFrameConfigBean>
    ) {
        // A null or empty destPath leaves filePath null, so readResponse keeps the body in memory;
        // otherwise the body is streamed to this file.
        val filePath = if (!destPath.isNullOrEmpty()) File(destPath) else null
        SaveTaskConfigCall(
            model = model,
            isInterceptor = isInterceptor,
            filePath = filePath,
            scheduleModel = this,
            list = list
        ).run()
    }

    /**
     * Performs a single upload and decides whether to reload; run is the only entry point, and
     * each path that builds a successful XResult ends in getTaskFrame(false).
     */
    class SaveTaskConfigCall(
        private val model: IViewModel,
        private val isInterceptor: Boolean,
        private val filePath: File?,
        private val scheduleModel: ScheduleModel,
        private val list: MutableList<TaskFrameConfigBean>
    ) {
        /**
         * Read from model on each use, not captured once at construction.
         */
        private val isDebug get() = model.isDebug()
        /**
         * Uses the outer model's repository, so the upload and the later reload go through the
         * same AppRepository instance.
         */
        private val api = scheduleModel.repository
        suspend fun run() {
            val response = try {
                // The request body is the Gson JSON of SaveConfigRequest, holding the current
                // account id (null when getAccount returns null) and the whole edited list.
                val baseItem = Gson().toJson(
                    SaveConfigRequest(api.getAccount()?.accountId, list)
                )
                api.saveTaskConfig(baseItem)
            } catch (e: Exception) {
                // Cancellation is rethrown so the calling coroutine still stops instead of being
                // treated as an ordinary request failure.
                if (e is CancellationException) throw e
                if (isDebug) e.printStackTrace()
                // Any other failure becomes an HttpError result, and the reload happens only if
                // that result reports success.
                if (ErrorType.HttpError().buildResult(throwable = e).isSuccessful()) {
                    scheduleModel.getTaskFrame(false)
                }
                return
            }
             // A null response ends the call with no result and no reload.
             if (response == null) return
             when (response) {
                 is String -> {
                     val result = parseResult(response)
                     if (result.isSuccessful()) {
                         scheduleModel.getTaskFrame(false)
                     }
                 }

                 is retrofit2.Response<*> -> {
                     val raw = response.raw()
                     // Retrofit leaves body() null for non-2xx replies, so errorBody() is used to
                     // still read the server's payload.
                     val body = response.body() ?: response.errorBody()
                     if (body is ResponseBody) {
                         try {
                             if (readResponse(raw, body)) {
                                 scheduleModel.getTaskFrame(false)
                             }
                         } catch (e: Exception) {
                             if (isDebug) e.printStackTrace()
                             if (ErrorType.BackFormatError.buildResult(throwable = e).isSuccessful()) {
                                 scheduleModel.getTaskFrame(false)
                             }
                         } finally {
                             // Closing the body here also closes the byte stream readResponse took
                             // from it, whether that method returned normally, returned early or
                             // threw.
                             body.close()
                         }
                     } else {
                         val error = IllegalArgumentException("定义返回数据类型不支持")
                         if (ErrorType.ERROR().buildResult(throwable = error).isSuccessful()) {
                             scheduleModel.getTaskFrame(false)
                         }
                     }
                 }

                 else -> {
                     val error = IllegalArgumentException("定义返回数据类型不支持")
                     if (ErrorType.ERROR().buildResult(throwable = error).isSuccessful()) {
                         scheduleModel.getTaskFrame(false)
                     }
                 }
             }
        }

        /*解析服务端返回的数据*/
        private fun parseResult(_result: String): XResult {
            /*服务端返回的文本数据*/
            val result: String = _result
            // Blank or whitespace-only text is a format error, and the raw text is kept in the
            // result as json.
            if (result.isBlank()) {
                return ErrorType.BackFormatError.buildResult(
                    json = result,
                    throwable = IllegalArgumentException("返回数据为空")
                )
            }
            // Oversized text is rejected with ERROR. The next check lets text flagged by isBigData
            // through as SUCCESS with extra {"bigData":true} and skips JSON parsing.
            if (result.isMemoryOutBigData()) {
                return ErrorType.ERROR(msg = "数据过大无法解析")
                    .buildResult(throwable = IllegalStateException("服务端返回数据过大！"))
            }
            /*检测数据特殊性*/
            if (result.isBigData()) return ErrorType.SUCCESS.buildResult(null, json = result, extra = """{"bigData":true}""")
            /*服务端返回的数据*/
            val xBaseResponse: XBaseResponse
            /*JSON对象*/
            val json: JsonObject
            /*是否debug*/
            val isDebug = libMMCPApiIsDebug
            try {
                // asJsonObject throws IllegalStateException when the text is valid JSON but not an
                // object, for example an array; the catch below reports that as BackFormatError.
                json = JsonParser.parseString(result).asJsonObject
                // 仅当字段为基本类型时取值
                val code = json.get("code")?.takeIf { it is JsonPrimitive }?.asInt ?: -1
                val message = json.get("message")?.takeIf { it is JsonPrimitive }?.asString
                val success = json.get("success")?.takeIf { it is JsonPrimitive }?.asBoolean ?: false
                val extra = json.get("extra")?.takeIf { it is JsonPrimitive }?.asString
                // success is stored but not consulted; the outcome below depends on code alone.
                xBaseResponse = XBaseResponse(message, code, null, success, extra)
            } catch (e: JsonSyntaxException) {
                if (isDebug) e.printStackTrace()
                return ErrorType.BackFormatError.buildResult(json = result, throwable = e)
            } catch (e: IllegalStateException) {
                if (isDebug) e.printStackTrace()
                return ErrorType.BackFormatError.buildResult(
                    json = result,
                    throwable = IllegalArgumentException("返回数据不是JSON对象", e)
                )
            } catch (e: NumberFormatException) {
                if (isDebug) e.printStackTrace()
                return ErrorType.BackFormatError.buildResult(json = result, throwable = e)
            }
            // code 为 0 表示请求成功
            if (xBaseResponse.code == 0) {
                return try {
                    // A missing or JSON-null data gives a null payload. A primitive is taken as
                    // its string value, so "data":5 becomes "5", while an object or array is kept
                    // as its JSON text.
                    val element = json.get("data")?.takeIf { !it.isJsonNull }
                    // data 为基本类型时取其字符串值，否则取其 JSON 文本
                    val data: String? = when (element) {
                        null -> null
                        is JsonPrimitive -> element.asString
                        else -> element.toString()
                    }
                    ErrorType.SUCCESS.buildResult(data, json = result, extra = xBaseResponse.extra)
                } catch (e: JsonSyntaxException) {
                    if (isDebug) e.printStackTrace()
                    ErrorType.ParseBackError.buildResult(json = result, throwable = e, extra = xBaseResponse.extra)
                } catch (e: IllegalStateException) {
                    if (isDebug) e.printStackTrace()
                    ErrorType.ParseBackError.buildResult(
                        json = result,
                        throwable = IllegalArgumentException("data结构解析失败", e),
                        extra = xBaseResponse.extra
                    )
                }
            }
            //服务端自定义未成功拦截
            if (isInterceptor) {
                // Only when isInterceptor is set can a registered failInterceptorCall map the
                // failed envelope to its own ErrorType; a null return falls through to the default
                // error below.
                HttpConfig.failInterceptorCall?.invoke(xBaseResponse)?.let {
                    return it.buildResult(json = result, extra = xBaseResponse.extra)
                }
            }
            val code = xBaseResponse.code
            var msg = "服务异常，请联系技术支持"
            // Code 10000 always gets the fixed support message and ignores the server's text;
            // other codes use message when it is present. For example, {"code":401,"message":"x"}
            // gives BackServiceError(401, "x"), and a missing code gives -1 with message or the
            // fallback.
            if (xBaseResponse.code != 10000) msg = xBaseResponse.message ?: msg
            return ErrorType.BackServiceError(code, msg).buildResult(json = result, extra = xBaseResponse.extra)
        }

        /**
         * Returns whether the XResult built for the body counts as successful; run uses that value
         * to decide on a reload.
         */
        private fun readResponse(raw: Response, body: ResponseBody?): Boolean {
            if (body == null){
                val code = raw.code
                val result = ErrorType.BackServiceError(code, "响应体为空").buildResult()
                return result.isSuccessful()
            }
            //返回一个流
            val stream = body.byteStream()
            //声明缓存
            val buffer = ByteArray(8192)
            val error_msg = "服务数据返回异常"
            ////当前文件不需要保存直接返回当前字节流
            if (filePath == null) {
                // 字节流上限 30MB
                if (body.contentLength() > 31457280L) {
                    val error = ErrorType.ERROR().buildResult(throwable = IllegalStateException("字节流过大"))
                    return error.isSuccessful()
                }
                val byteStream = ByteArrayOutputStream()
                // 31457280 is 30 × 1024 × 1024 bytes. The declared length is checked first, but
                // OkHttp reports -1 when the length is unknown, so this counter also stops the
                // read once the bytes actually received pass the cap.
                var readBytes = 0L
                while (true) {
                    val len = stream.read(buffer)
                    if (len == -1) break
                    readBytes += len
                    if (readBytes > 31457280L) {
                        val error = ErrorType.ERROR().buildResult(throwable = IllegalStateException("字节流过大"))
                        return error.isSuccessful()
                    }
                    byteStream.write(buffer, 0, len)
                }
                // The status is checked only after the whole body has been read. A non-2xx reply
                // becomes BackServiceError with the HTTP code and reason phrase, or error_msg when
                // the phrase is empty.
                return if (raw.isSuccessful) {
                    val result = ErrorType.SUCCESS.buildResult(byteStream.toByteArray())
                    result.isSuccessful()
                } else {
                    val error = ErrorType.BackServiceError(raw.code, raw.message.ifEmpty { error_msg }).buildResult()
                    error.isSuccessful()
                }
            } else {
                // Missing parent directories are created first. FileOutputStream overwrites any
                // existing file, and use closes it even when a read throws, letting the exception
                // reach run's catch.
                filePath.parentFile?.mkdirs()
                //声明文件输出流
                FileOutputStream(filePath).use { output ->
                    while (true) {
                        val len = stream.read(buffer)
                        if (len == -1) break
                        output.write(buffer, 0, len)
                    }
                }
                if (raw.isSuccessful) {
                    // On success the result carries the File instead of the bytes.
                    return ErrorType.SUCCESS.buildResult(filePath).isSuccessful()
                } else {
                    // A non-2xx body has already been written to disk, so the file is deleted and
                    // the error payload is not left at the destination.
                    filePath.delete()
                    val error = ErrorType.BackServiceError(raw.code, raw.message.ifEmpty { error_msg }).buildResult()
                    return error.isSuccessful()
                }
            }
        }
    }
}
