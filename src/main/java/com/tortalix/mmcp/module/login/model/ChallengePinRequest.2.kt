/*
 * Sends a CA-code login request for the current employee and turns whatever the repository
 * returns, either a raw string or a Retrofit `Response`, into an `XResult<LoginBean>`.
 * `requestChallengePin` gets the raw payload and reads a response body into memory or into a file.
 * It hands the text to `parseLoginBody`, which checks the payload and builds a result with the
 * matching `ErrorType`. Every outcome then ends in one of two sinks on the view model:
 * `baseInfoState.postFail` for `FAIL` or `saveToken` for `SUCCESS`.
 */
package com.tortalix.mmcp.module.login.model

import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.google.gson.JsonParseException
import com.tortalix.libbase.base.state.ErrorType
import com.tortalix.libbase.base.state.XResult
import com.tortalix.libbase.base.util.nullTOEmpty
import com.tortalix.libbase.base.util.toJson
import com.tortalix.libmmcpapi.api.HttpConfig
import com.tortalix.libmmcpapi.api.bean.XBaseResponse
import com.tortalix.libmmcpapi.api.util.isBigData
import com.tortalix.libmmcpapi.api.util.isMemoryOutBigData
import com.tortalix.libmmcpapi.api.util.libMMCPApiIsDebug
import com.tortalix.libmmcpapi.api.util.xbaseGson
import com.tortalix.libmmcpapi.api.viewmodel.IViewModel
import com.tortalix.libmmcpcommon.bean.LoginBean
import okhttp3.ResponseBody
import retrofit2.Response
import com.google.gson.JsonParser
import java.io.ByteArrayOutputStream
import java.io.File

/**
 * When `filePath` is null the body is buffered in memory with a 30 MB cap; otherwise it is
 * streamed to that file and read back. `isInterceptor` is passed through so only `parseLoginBody`
 * decides whether the fail interceptor is used.
 */
internal suspend fun IViewModel.requestChallengePin(
  isInterceptor: Boolean,
  filePath: File?,
  viewModel: LoginViewModel
) {
  // The employee number falls back through `nullTOEmpty` when the bean or its field is missing. If
  // the call returns null, the function ends without posting any state.
  val result = try {
    viewModel.appRepository.caCodeLogin(toJson(mapOf(
      "empNo" to viewModel.msspIdBean?.empNo.nullTOEmpty(),
      "deviceType" to "1",
      "manufacturer" to "2"
    )))
  } catch (exp: Exception) {
    if (isDebug) exp.printStackTrace()
    // A thrown request is turned into an `HttpError` result and routed through the same two sinks,
    // then the function returns early.
    when (val errResult = ErrorType.HttpError().buildResult<LoginBean>(exception = exp)) {
      is XResult.FAIL -> viewModel.baseInfoState.postFail(errResult)
      is XResult.SUCCESS -> viewModel.saveToken(errResult)
    }
    return
  } ?: return
  val saveResult = when (result) {
    is String -> parseLoginBody(result, isInterceptor)
    is Response<*> -> {
      val retrofitResponse = result
      // A non-2xx Retrofit response usually has a null `body()`, so the error body is read
      // instead; `isSuccessful` later decides how its content is treated.
      val body = retrofitResponse.body() ?: retrofitResponse.errorBody()
      when (body) {
        is ResponseBody -> {
          try {
            val bodyByteStream = body.byteStream()
            val buff = ByteArray(1024 * 8)
            val errMessage = "服务数据返回异常"
            // OkHttp reports -1 when the content length is unknown, which passes the up-front
            // check, so the read loop below enforces the same 30 MB limit.
            val bodyResult = if (filePath == null) {
              // In-memory downloads are limited to 30 MB
              if (body.contentLength() > 30 * 1024 * 1024) {
                ErrorType.ERROR().buildResult<LoginBean>(exception = IllegalStateException("字节流过大"))
              } else {
                val out = ByteArrayOutputStream()
                var len = 0
                var totalLen = 0L
                // With the 8 KB buffer, the chunk that pushes `totalLen` past 30 MB is counted but
                // never written, and the loop stops there.
                while (bodyByteStream.read(buff).also { len = it } != -1) {
                  totalLen += len
                  if (totalLen > 30 * 1024 * 1024) break
                  out.write(buff, 0, len)
                }
                when {
                  totalLen > 30 * 1024 * 1024 -> ErrorType.ERROR().buildResult<LoginBean>(exception = IllegalStateException("字节流过大"))
                  retrofitResponse.isSuccessful -> {
                    parseLoginBody(String(out.toByteArray(), Charsets.UTF_8), isInterceptor)
                  }
                  else -> ErrorType.BackServiceError(retrofitResponse.code(), retrofitResponse.message().ifEmpty { errMessage }).buildResult<LoginBean>()
                }
              }
            } else {
              val file: File = filePath
              // Missing parent directories are created first so that `outputStream()` can open the
              // file.
              file.parentFile?.mkdirs()
              file.outputStream().use { out ->
                var len: Int
                while (bodyByteStream.read(buff).also { len = it } != -1) out.write(buff, 0, len)
              }
              when {
                retrofitResponse.isSuccessful -> {
                  parseLoginBody(file.readText(Charsets.UTF_8), isInterceptor)
                }
                else -> {
                  // On an HTTP failure the error body was still written to disk, so the file is
                  // removed before the service error is built.
                  file.delete()
                  ErrorType.BackServiceError(retrofitResponse.code(), retrofitResponse.message().ifEmpty { errMessage }).buildResult<LoginBean>()
                }
              }
            }
            when (bodyResult) {
              is XResult.FAIL -> viewModel.baseInfoState.postFail(bodyResult)
              is XResult.SUCCESS -> viewModel.saveToken(bodyResult as XResult<LoginBean>)
            }
            // Returning here skips the common dispatch below; the `finally` block still closes the
            // body.
            return
          } catch (e: Exception) {
            if (isDebug) e.printStackTrace()
            // An I/O or read failure becomes this branch's value, so it reaches `saveResult` and
            // is posted through the common dispatch at the end.
            ErrorType.BackFormatError.buildResult<LoginBean>(exception = e)
          } finally {
            body.close()
          }
        }
        else -> {
          ErrorType.ERROR().buildResult<LoginBean>(exception = IllegalArgumentException("定义返回数据类型不支持"))
        }
      }
    }
    else -> {
      ErrorType.ERROR().buildResult<LoginBean>(exception = IllegalArgumentException("定义返回数据类型不支持"))
    }
  }
  when (saveResult) {
    is XResult.FAIL -> viewModel.baseInfoState.postFail(saveResult)
    is XResult.SUCCESS -> viewModel.saveToken(saveResult)
  }
}

/**
 * The checks run in order: a blank payload fails, an oversized payload fails, and big data
 * succeeds with only a `bigData` marker in `extra` and no parsed `LoginBean`. Anything else is
 * parsed as a JSON envelope.
 */
internal fun parseLoginBody(result: String, isInterceptor: Boolean): XResult<LoginBean> = when {
  result.isBlank() -> ErrorType.BackFormatError.buildResult<LoginBean>(origin = result, exception = IllegalArgumentException("返回数据为空"))
  result.isMemoryOutBigData() -> ErrorType.ERROR(msg = "数据过大无法解析").buildResult<LoginBean>(exception = IllegalStateException("服务端返回数据过大！"))
  result.isBigData() -> ErrorType.SUCCESS.buildResult<LoginBean>(origin = result, extra = "{\"bigData\":true}")
  else -> run parse@{
    val jsObj: JsonObject
    val response: XBaseResponse
    try {
      jsObj = JsonParser.parseString(result).asJsonObject
      // Each field is read only when it is a primitive. A missing `code` becomes -1, which is
      // treated as a failure. A non-numeric `code` throws `NumberFormatException`, and a payload
      // that is not a JSON object throws `IllegalStateException`; both are caught below.
      response = XBaseResponse(
        jsObj.get("message")?.takeIf { it is JsonPrimitive }?.asString,
        jsObj.get("code")?.takeIf { it is JsonPrimitive }?.asInt ?: -1,
        null,
        jsObj.get("success")?.takeIf { it is JsonPrimitive }?.asBoolean ?: false,
        jsObj.get("extra")?.takeIf { it is JsonPrimitive }?.asString,
      )
    } catch (exp: JsonParseException) {
      if (libMMCPApiIsDebug) exp.printStackTrace()
      return@parse ErrorType.BackFormatError.buildResult<LoginBean>(origin = result, exception = exp)
    } catch (exp: IllegalStateException) {
      if (libMMCPApiIsDebug) exp.printStackTrace()
      return@parse ErrorType.BackFormatError.buildResult<LoginBean>(origin = result, exception = IllegalArgumentException("返回数据不是JSON对象", exp))
    } catch (exp: NumberFormatException) {
      if (libMMCPApiIsDebug) exp.printStackTrace()
      return@parse ErrorType.BackFormatError.buildResult<LoginBean>(origin = result, exception = exp)
    }
    when {
      // Only `code == 0` counts as success. `data` is then deserialized into `LoginBean`, and a
      // structural mismatch becomes `ParseBackError` rather than `BackFormatError`.
      response.code == 0 -> {
        try {
          val obj = xbaseGson.fromJson(jsObj.get("data"), LoginBean::class.java)
          ErrorType.SUCCESS.buildResult(data = obj, origin = result, extra = response.extra)
        } catch (exp: JsonParseException) {
          if (libMMCPApiIsDebug) exp.printStackTrace()
          ErrorType.ParseBackError.buildResult<LoginBean>(origin = result, exception = exp, extra = response.extra)
        } catch (exp: IllegalStateException) {
          if (libMMCPApiIsDebug) exp.printStackTrace()
          ErrorType.ParseBackError.buildResult<LoginBean>(origin = result, exception = IllegalArgumentException("data结构解析失败", exp), extra = response.extra)
        }
      }
      else -> {
        // A configured fail interceptor may map the failed response to its own error type
        val interceptType = if (isInterceptor) HttpConfig.failInterceptorCall?.invoke(response) else null
        // When the interceptor is disabled, absent, or returns null, the fallback below builds a
        // `BackServiceError`.
        if (interceptType != null) {
          interceptType.buildResult<LoginBean>(origin = result, extra = response.extra)
        } else {
          // Code 10000 always gets the fixed support message. Other codes use the server message,
          // or that same fixed text when the message is null.
          ErrorType.BackServiceError(response.code, if (response.code == 10000) "服务异常，请联系技术支持" else response.message
            ?: "服务异常，请联系技术支持").buildResult<LoginBean>(origin = result, extra = response.extra)
        }
      }
    }
  }
}
