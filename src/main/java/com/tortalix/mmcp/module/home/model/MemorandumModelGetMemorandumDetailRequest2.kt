/*
 * Loads a memorandum by id through the repository and turns whatever comes back into a single
 * XResult on memorandumDetailState. A plain String body is read as a JSON envelope whose data
 * becomes MemorandumData. A Retrofit Response is copied either into a byte array or into filePath,
 * depending on whether a path is given. Failures of the call itself are posted as HttpError before
 * any parsing.
 */
package com.tortalix.mmcp.module.home.model

import com.google.gson.JsonParser
import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import com.google.gson.JsonPrimitive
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
import com.tortalix.libmmcpcommon.bean.MemorandumData
import okhttp3.ResponseBody
import retrofit2.Response
import java.io.ByteArrayOutputStream
import java.io.File

/**
 * isInterceptor matters only for a String body with a non-zero code. filePath matters only for a
 * Response result, where null keeps the bytes in memory.
 */
suspend fun MemorandumModel.getMemorandumDetailRequest2(iViewModel: IViewModel,
                                                        isInterceptor: Boolean,
                                                        filePath: File?,
                                                        id: String,
) {
  // The catch posts the error and yields null; the elvis that follows then returns, so a failed
  // call is reported once. A repository that returns null also stops there, without any post.
  val originalResult: Any? = try {
    val reqParam = mapOf("memoId" to id)
    appRepository.getMemorandumDetail(toJson(reqParam))
  } catch (e: Exception) {
    if (iViewModel.isDebug()) {
      e.printStackTrace()
    }
    memorandumDetailState.post(ErrorType.buildResult(ErrorType.HttpError(), backException = e))
    null
  }
  originalResult ?: return
  var state: XResult
  // Any result type other than String or Response becomes ERROR rather than a thrown exception.
  when (originalResult) {
    is String -> state = originalResult.parseBody(iViewModel, isInterceptor)
    is Response<*> -> state = originalResult.parseResponse(iViewModel, filePath)
    else -> state = ErrorType.buildResult(ErrorType.ERROR(), backException = IllegalArgumentException("定义返回数据类型不支持"))
  }
  memorandumDetailState.post(state)
}

private fun String.parseBody(
  iViewModel: IViewModel,
  isInterceptor: Boolean,
) : XResult {
  // Text made only of whitespace counts as empty and never reaches the JSON parser.
  if (isBlank()) {
    return ErrorType.buildResult(ErrorType.BackFormatError, backStr = this,
        backException = IllegalArgumentException("返回数据为空"))
  }
  // The size checks come before any parsing. The bigData case reports SUCCESS with no data, marked
  // only through extra.
  if (isMemoryOutBigData()) {
    return ErrorType.buildResult(ErrorType.ERROR(errorMsg = "数据过大无法解析"), backException = IllegalStateException("服务端返回数据过大！"))
  } else if (isBigData()) {
    // 数据较大，仅标记不解析
    return ErrorType.buildResult(ErrorType.SUCCESS, data = null, backStr = this, extra = "{\"bigData\":true}")
  } else {
    val isDebug = libMMCPApiIsDebug
    val jsonRoot: JsonObject
    val response: XBaseResponse
    try {
      // A root that parses but is not an object makes asJsonObject throw IllegalStateException,
      // which is rewrapped as IllegalArgumentException under BackFormatError.
      jsonRoot = JsonParser.parseString(this).asJsonObject
      response = jsonRoot.parseEnvelope()
    } catch (ex: JsonParseException) {
      if (isDebug) {
        ex.printStackTrace()
      }
      return ErrorType.buildResult(ErrorType.BackFormatError, backStr = this, backException = ex)
    } catch (ex: IllegalStateException) {
      if (isDebug) {
        ex.printStackTrace()
      }
      val e = IllegalArgumentException("返回数据不是JSON对象", ex)
      return ErrorType.buildResult(ErrorType.BackFormatError, backStr = this, backException = e)
    } catch (ex: NumberFormatException) {
      if (isDebug) {
        ex.printStackTrace()
      }
      return ErrorType.buildResult(ErrorType.BackFormatError, backStr = this, backException = ex)
    }
    // Success is decided by code 0 alone, whatever the success field says.
    if (response.code == 0) {
      try {
        val element = jsonRoot.get("data")
        // When data is absent, the element is null and Gson gives null, so SUCCESS can carry null
        // data.
        val data = xbaseGson.fromJson(element, MemorandumData::class.java)
        return ErrorType.buildResult(ErrorType.SUCCESS,
            data = data,
            backStr = this,
            extra = response.extra)
      } catch (ex: JsonParseException) {
        if (isDebug) {
          ex.printStackTrace()
        }
        return ErrorType.buildResult(ErrorType.ParseBackError, backStr = this, backException = ex,
            extra = response.extra)
      } catch (ex: IllegalStateException) {
        if (isDebug) {
          ex.printStackTrace()
        }
        return ErrorType.buildResult(ErrorType.ParseBackError, backStr = this,
            backException = IllegalArgumentException("data结构解析失败", ex),
            extra = response.extra)
      }
    } else if (isInterceptor) {
      // With interception on, a non-null ErrorType from the configured hook replaces the generic
      // service error.
      val errorType = HttpConfig.failInterceptorCall?.invoke(response)
      if (errorType != null) {
        return ErrorType.buildResult(errorType,
            backStr = this,
            extra = response.extra)
      }
    }
    var errorMsg = "服务异常，请联系技术支持"
    // The default text stays when the code is 10000 or message is null. For example, code 7 with
    // message "expired" yields BackServiceError(7, "expired").
    if (response.code != 10000) {
      response.message?.let {
        errorMsg = it
      }
    }
    return ErrorType.buildResult(ErrorType.BackServiceError(response.code, errorMsg),
        backStr = this, extra = response.extra)
  }
}

private fun JsonObject.parseEnvelope(): XBaseResponse {
  // A code that is missing, JSON null, an object or an array all give -1.
  val code = (get("code") as? JsonPrimitive)?.asInt ?: -1
  val message = (get("message") as? JsonPrimitive)?.asString
  val success = (get("success") as? JsonPrimitive)?.asBoolean ?: false
  val extra = (get("extra") as? JsonPrimitive)?.asString
  return XBaseResponse(message, code, null, success, extra)
}

private fun Response<*>.parseResponse(iViewModel: IViewModel, filePath: File?): XResult {
  // The success body is preferred; a failed HTTP call falls back to errorBody.
  val body = (body() ?: errorBody()) as? ResponseBody ?: return ErrorType.buildResult(ErrorType.ERROR(),
      backException = IllegalArgumentException("定义返回数据类型不支持"))
  val rawResponse = raw()
  val fallbackMessage = "服务数据返回异常"
  // The finally closes the body whether the copy succeeds, hits the size cap or throws.
  return try {
    if (filePath == null) {
      body.readBytes(rawResponse, fallbackMessage)
    } else {
      body.writeFile(rawResponse, filePath, fallbackMessage)
    }
  } catch (e: Exception) {
    if (iViewModel.isDebug()) {
      e.printStackTrace()
    }
    ErrorType.buildResult(ErrorType.BackFormatError, backException = e)
  } finally {
    body.close()
  }
}

private fun ResponseBody.readBytes(raw: okhttp3.Response, fallbackMessage: String): XResult {
  val input = byteStream()
  val maxBytes = (30L * 1024L * 1024L)
  // contentLength() gives -1 when the length is unknown, and that passes this check. The loop
  // total below then enforces the 30 MiB (31,457,280 bytes) limit.
  if (contentLength() > maxBytes) {
    return ErrorType.buildResult(ErrorType.ERROR(),
        backException = IllegalStateException("字节流过大"))
  }
  val output = ByteArrayOutputStream()
  val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
  var totalBytes = 0L
  while (true) {
    val readCount = input.read(buffer)
    if (readCount == -1) {
      break
    }
    totalBytes += readCount.toLong()
    // The check runs before the chunk is stored, so memory never holds more than the cap.
    if (totalBytes > maxBytes) {
      return ErrorType.buildResult(ErrorType.ERROR(),
          backException = IllegalStateException("字节流过大"))
    }
    output.write(buffer, 0, readCount)
  }
  // A failed status discards the bytes read and reports the HTTP code with its reason phrase, or
  // the fallback text if the phrase is empty.
  return if (raw.isSuccessful) {
    ErrorType.buildResult(ErrorType.SUCCESS, data = output.toByteArray())
  } else {
    ErrorType.buildResult(ErrorType.BackServiceError(raw.code, raw.message.ifEmpty {
      fallbackMessage
    }))
  }
}

private fun ResponseBody.writeFile(
  raw: okhttp3.Response,
  filePath: File,
  fallbackMessage: String,
): XResult {
  val input = byteStream()
  // Missing parent directories are created first, and any existing file is truncated by
  // outputStream().
  filePath.parentFile?.mkdirs()
  // use closes the file stream even if a read or write throws. The exception then reaches
  // parseResponse as BackFormatError.
  filePath.outputStream().use { output ->
    val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
    while (true) {
      val readCount = input.read(buffer)
      if (readCount == -1) {
        break
      }
      output.write(buffer, 0, readCount)
    }
  }
  return if (raw.isSuccessful) {
    ErrorType.buildResult(ErrorType.SUCCESS, data = filePath)
  } else {
    // Deleting here means only a successful status leaves a file on disk.
    filePath.delete()
    ErrorType.buildResult(ErrorType.BackServiceError(raw.code, raw.message.ifEmpty {
      fallbackMessage
    }))
  }
}
