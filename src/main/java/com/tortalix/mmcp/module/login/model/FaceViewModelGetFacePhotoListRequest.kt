/*
 * Fetches the face photo list from appRepository and turns what comes back into an XResult posted
 * to facePhotoListState. A returned String is checked for blankness and size, then parsed as a
 * JSON envelope by parseFaceListString. A Retrofit Response whose body is a ResponseBody is read
 * into memory (capped at 30 MB) or into the given file, then parsed the same way. Outcomes go
 * through postFacePhotoListResult, which formats the URLs and keeps only the last entry. The entry
 * point suspends on getFaceList, so it must be called from a coroutine.
 */
package com.tortalix.mmcp.module.login.model

import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import com.tortalix.libbase.base.state.ErrorType
import com.tortalix.libbase.base.state.XResult
import com.tortalix.libmmcpapi.api.HttpConfig
import com.tortalix.libmmcpapi.api.bean.XBaseResponse
import com.tortalix.libmmcpapi.api.util.isBigData
import com.tortalix.libmmcpapi.api.util.isMemoryOutBigData
import com.tortalix.libmmcpapi.api.util.libMMCPApiIsDebug
import com.tortalix.libmmcpapi.api.util.xbaseGson
import com.tortalix.libmmcpapi.api.viewmodel.IViewModel

import com.google.gson.JsonParser

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream

import kotlin.reflect.jvm.javaType
import kotlin.reflect.typeOf

import okhttp3.ResponseBody

import retrofit2.Response

/**
 * 请求人脸照片列表，按返回值的类型（String 或 Response）分别解析，
 * 并把结果发送到 facePhotoListState。
 */
internal suspend fun FaceViewModel.faceViewModelGetFacePhotoListRequest(
    viewModel: IViewModel,
    isInterceptor:Boolean,
    file: File?
){
    // On failure the HttpError result is already posted here and null is yielded, so the when
    // below returns early without posting a second result.
    val faceBackData: Any? = try {
        this@faceViewModelGetFacePhotoListRequest.appRepository.getFaceList()
    } catch (e: Exception) {
        if (viewModel.isDebug) {
            e.printStackTrace()
        }
        this@faceViewModelGetFacePhotoListRequest.postFacePhotoListResult(
            ErrorType.HttpError().buildResult<List<String>>(
                exception = e
            )
        )
        null
    }

    when (faceBackData) {
        null -> return
        is String -> {
            this@faceViewModelGetFacePhotoListRequest.postFacePhotoListResult(
                if (faceBackData.isBlank()) {
                    // Blank input is rejected before the size checks, so whitespace-only text
                    // never reaches the JSON parser.
                    ErrorType.BackFormatError.buildResult<List<String>>(
                        origin = faceBackData,
                        exception = IllegalArgumentException("返回数据为空")
                    )
                } else if (faceBackData.isMemoryOutBigData()) {
                    // This is tested before isBigData, so a string matching both is reported as an
                    // error rather than flagged as bigData.
                    ErrorType.ERROR(msg = "数据过大无法解析").buildResult<List<String>>(
                        exception = IllegalStateException("服务端返回数据过大！")
                    )
                } else if (faceBackData.isBigData()) {
                    // The data is null, so postFacePhotoListResult turns this into an empty list;
                    // the bigData extra is not forwarded to facePhotoListState.
                    ErrorType.SUCCESS.buildResult<List<String>>(
                        data = null,
                        extra = "{\"bigData\":true}",//超大数据不做解析，只标记为bigData
                        origin = faceBackData
                    )
                } else {
                    faceBackData.parseFaceListString(isInterceptor)
                }
            )
        }
        is Response<*> -> {
            // A null body also passes this nullable type check; handleFaceListResponse then
            // reports it as an empty response body.
            if (faceBackData.body() is ResponseBody?) {
                handleFaceListResponse(viewModel, faceBackData, file, isInterceptor);
            } else {
                this@faceViewModelGetFacePhotoListRequest.postFacePhotoListResult(
                    ErrorType.ERROR().buildResult<List<String>>(
                        exception = IllegalArgumentException("定义返回数据类型不支持")
                    )
                )
            }
        }
        else -> {//其他不支持type,类型不匹配
            this@faceViewModelGetFacePhotoListRequest.postFacePhotoListResult(
                ErrorType.ERROR().buildResult<List<String>>(
                    exception = IllegalArgumentException("定义返回数据类型不支持")
                )
            )
        }
    }
}

// 发送最终结果
private fun FaceViewModel.postFacePhotoListResult(
    result: XResult<List<String>>
) {
    // Failures are forwarded unchanged; only success results are reshaped before posting.
    when (result) {
        is XResult.FAIL -> {
            this.facePhotoListState.postFail(result);
        }

        is XResult.SUCCESS<*> -> {
            // Every URL goes through formatUrl, but only the last one is kept; for data
            // ["a","b","c"] the state receives [formatUrl("c")], and null or empty data gives an
            // empty list.
            val originList = (result.data as List<String>?)?.map {
                this.appRepository.formatUrl(it)
            }.orEmpty()
            val faceList = when {
                originList.isEmpty() -> emptyList()
                else -> listOf(originList.last()) // 只保留最后一个
            }
            this.facePhotoListState.postSuccess(
                faceList
            );
        }
    }
}

/**
 * 解析后台返回的String：先读取code、message、success、extra，
 * code为0时把data解析为List<String>
 */
private fun String.parseFaceListString(isInterceptor:Boolean): XResult<List<String>>{
    // Only controls whether the caught exceptions print stack traces.
    val logE = libMMCPApiIsDebug
    val jObj: JsonObject
    val xBaseResponse: XBaseResponse = try {
        // A malformed string throws JsonParseException, a valid JSON value that is not an object
        // throws IllegalStateException from asJsonObject, and a non-numeric code throws
        // NumberFormatException; each case maps to BackFormatError below.
        jObj = JsonParser.parseString(this).asJsonObject
        // Missing or non-primitive fields fall back to defaults; for example {"message":"ok"} gets
        // code -1 and success false, so it takes the error branch.
        XBaseResponse(
            message = jObj.get("message")?.takeIf { it.isJsonPrimitive }?.asString,
            code = jObj.get("code")?.takeIf { it.isJsonPrimitive }?.asInt ?: -1,
            data = null,
            success = jObj.get("success")?.takeIf { it.isJsonPrimitive }?.asBoolean ?: false,
            extra = jObj.get("extra")?.takeIf { it.isJsonPrimitive }?.asString
        )
    } catch (e: JsonParseException) {
        if (logE) {
            e.printStackTrace()
        }
        return ErrorType.BackFormatError.buildResult<List<String>>(
            origin = this,
            exception = e
        )
    } catch (e: IllegalStateException) {
        if (logE) {
            e.printStackTrace()
        }
        return ErrorType.BackFormatError.buildResult<List<String>>(
            origin = this,
            exception = IllegalArgumentException("返回数据不是JSON对象",e)
        )
    } catch (e: NumberFormatException) {
        if (logE) {
            e.printStackTrace()
        }
        return ErrorType.BackFormatError.buildResult<List<String>>(
            origin = this,
            exception = e
        )
    }
    // Only code 0 counts as success; the success field is read but not consulted here.
    if (xBaseResponse.code == 0) {
        return try {
            // Gson returns null when "data" is absent, which yields null data and so an empty list
            // once posted.
            ErrorType.SUCCESS.buildResult(
                extra = xBaseResponse.extra,
                origin = this,
                data = xbaseGson.fromJson<Any?>(
                    jObj.get("data"),
                    typeOf<List<String>>().javaType
                ) as List<String>?
            )
        } catch (e: JsonParseException) {
            if (logE) {
                e.printStackTrace()
            }
            ErrorType.ParseBackError.buildResult<List<String>>(
                extra = xBaseResponse.extra,
                origin = this,
                exception = e
            )
        } catch (e: IllegalStateException) {
            if (logE) {
                e.printStackTrace()
            }
            ErrorType.ParseBackError.buildResult<List<String>>(
                extra = xBaseResponse.extra,
                origin = this,
                exception = IllegalArgumentException("data结构解析失败",e)
            )
        }
    } else {
        // With isInterceptor set, the global failInterceptorCall gets the first say; a non-null
        // return is built into the result, while null falls through to the default error below.
        if(isInterceptor){
            HttpConfig.failInterceptorCall?.let {
                val v =  (it(xBaseResponse));
                if(v!=null) return v.buildResult<List<String>>(extra = xBaseResponse.extra,origin = this)
            }
        }
        val code = xBaseResponse.code;
        // Code 10000 always gets the generic message, ignoring the server's text; other codes use
        // the server message, or the same generic text when it is missing.
        val msg = if (code == 10000) {
            "服务异常，请联系技术支持";
        } else {
            (xBaseResponse.message ?: "服务异常，请联系技术支持")
        }
        return ErrorType.BackServiceError(
            code = code,
            msg = msg
        ).buildResult<List<String>>(
            origin = this,
            extra = xBaseResponse.extra
        )
    }
}

/**专用解析*/
private fun FaceViewModel. handleFaceListResponse(
    viewModel: IViewModel,
    response: Response<*>,
    file: File?,
    isInterceptor: Boolean,
) {
    // The finally block closes the body on every exit, including the early returns and exceptions.
    try {
        //获取请求体 body;
        val body = response.body() as ResponseBody?;
        // With no body there is nothing to parse, so only the HTTP status code is reported.
        if (body == null) {
            val code = response.code();
            postFacePhotoListResult(
                ErrorType.BackServiceError(
                    code = code,
                    msg = "响应体为空"
                ).buildResult<List<String>>()
            )
            return;
        }
        //利用流来得到文件
        val inputStream = body.byteStream();
        // An 8 KB chunk buffer is shared by both the memory and the file paths.
        val buffer = ByteArray(1024 * 8)
        var len: Int;
        if (file == null) {
            //限制字节流长度为30M
            val bigFile = body.contentLength() > (1024 * 1024 * 30).toLong();
            if (bigFile) {
                this.postFacePhotoListResult(
                    ErrorType.ERROR().buildResult<List<String>>(
                        exception = IllegalStateException("字节流过大")
                    )
                )
                return;
            }
            val bos = ByteArrayOutputStream();
            var allLen = 0L;
            while ((inputStream.read(buffer).also { len = it }) != -1) {
                allLen += len;
                // The limit is 31457280 bytes. The check runs before writing, so a body of
                // 31457281 bytes is rejected and bos never holds more than the limit.
                if (allLen > (1024 * 1024 * 30)) {
                    this.postFacePhotoListResult(
                        ErrorType.ERROR().buildResult<List<String>>(
                            exception = IllegalStateException("字节流过大")
                        )
                    )
                    return;
                }
                bos.write(buffer, 0, len)
            }
            // The buffered bytes are decoded as UTF-8 and parsed only for a successful status.
            if (response.isSuccessful) {
                this@handleFaceListResponse.postFacePhotoListResult(
                    String(bos.toByteArray(), Charsets.UTF_8).parseFaceListString(isInterceptor)
                )
            } else {

                val code = response.code();
                val msg = response.message().ifEmpty { "服务数据返回异常" }
                this@handleFaceListResponse.postFacePhotoListResult(
                    ErrorType.BackServiceError(
                        code = code,
                        msg = msg
                    ).buildResult<List<String>>()
                )
            }
        } else {
            //建立完整的存储路径
            file.parentFile?.mkdirs()
            // This path has no size cap. FileOutputStream overwrites any existing file, and use
            // closes the stream even if reading throws.
            FileOutputStream(file).use { fos ->
                while ((inputStream.read(buffer).also { len = it }) != -1) {
                    fos.write(buffer, 0, len)
                }
            }
            if (response.isSuccessful) {
                // The whole file is read back as text for parsing, and it stays on disk after a
                // successful parse.
                this@handleFaceListResponse.postFacePhotoListResult(
                    file.readText(Charsets.UTF_8).parseFaceListString(isInterceptor)
                )
            } else {
                // On an unsuccessful status the downloaded file is removed before the error is
                // posted.
                file.delete()
                val code = response.code();
                val msg = response.message().ifEmpty { "服务数据返回异常" }
                this@handleFaceListResponse.postFacePhotoListResult(
                    ErrorType.BackServiceError(
                        code = code,
                        msg = msg
                    ).buildResult<List<String>>()
                )
            }
        }

    } catch (e: Exception) {
        // Any exception here, including I/O errors while reading or writing, is reported as
        // BackFormatError without the original string.
        if (viewModel.isDebug) {
            e.printStackTrace()
        }
        this@handleFaceListResponse.postFacePhotoListResult(
            ErrorType.BackFormatError.buildResult<List<String>>(
                exception = e
            )
        )
    } finally {
        (response.body() as? ResponseBody)?.close()
    }
}
