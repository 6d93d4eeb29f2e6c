/*
 * Sends a request to switch the logged-in user to another employee number and turns the reply into
 * an XResult of WorkInfo, which is always reported through successWorkInfo. The public suspend
 * function makes the repository call and reports network failures. The private overload takes the
 * raw reply, either text or a Retrofit Response. For a Response it reads the body into memory or
 * into a file, then calls itself again with that text so that JSON parsing happens in one place.
 * Parsing reads the common code, message, success and extra fields first, then maps the data field
 * only when code is 0.
 */
package com.tortalix.mmcp.module.login.model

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
import com.tortalix.libmmcpcommon.bean.WorkInfo
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import com.google.gson.JsonParser
import kotlin.reflect.jvm.javaType
import kotlin.reflect.typeOf
import okhttp3.ResponseBody
import retrofit2.Response

/**
 * 用户登录VM请求切换用户
 */
suspend fun LoginViewModel.switchEmpNoRequest(
  model: IViewModel,
  isInterceptor: Boolean,
  filePath: File?,
  empNo: String
) {
  // Any exception thrown by the call is caught here and reported as an HttpError result through
  // successWorkInfo, so the caller never sees it.
  val result = try {
    appRepository.switchEmpNo(mapOf("empNo" to empNo).toJson())
  } catch (e: Exception) {
    if (model.isDebug) e.printStackTrace()
    successWorkInfo(
        ErrorType.HttpError().buildResult<WorkInfo>(
            exception = e
        )
    )
    // The null ends the function at the elvis return. A null reply from the repository also ends
    // it, with nothing reported.
    null
  } ?: return
  switchEmpNoRequest(result, model, isInterceptor, filePath)
}

// A raw reply read in full comes back here as its text, so it is parsed as the String reply.
private fun LoginViewModel.switchEmpNoRequest(result: Any, model: IViewModel, isInterceptor: Boolean, filePath: File?) {
  // Each branch gives one XResult, which is reported once at the end. Only the Response branch
  // reports on its own and returns early.
  val parseResult: XResult<WorkInfo> = when (result) {
    is String -> {
      // The checks run from cheapest to costliest: blank text, then too large to parse, then big
      // data, and only then JSON parsing.
      if (result.isBlank()) {
        ErrorType.BackFormatError.buildResult<WorkInfo>(
            origin = result,
            exception = IllegalArgumentException("返回数据为空")
        )
      } else if (result.isMemoryOutBigData()) {
        //数据过大无法解析
        ErrorType.ERROR(msg = "数据过大无法解析").buildResult<WorkInfo>(
            exception = IllegalStateException("服务端返回数据过大！")
        )
      } else if (result.isBigData()) {
        // Big data is passed on unparsed, with no data object and the raw text as origin. An extra
        // JSON flag marks it so the consumer can tell it apart.
        ErrorType.SUCCESS.buildResult<WorkInfo>(
            null,
            result,
            extra = "{\"bigData\":true}"
        )
      } else run parse@{
        // The labelled run lets each catch leave the parse block early with its error result as
        // the value of the block.
        val apiDebug = libMMCPApiIsDebug
        val mJsonNode: JsonObject
        val baseResponse: XBaseResponse
        //解析响应状态：code、message、success、extra
        try {
          // asJsonObject throws IllegalStateException when the text is valid JSON but not an
          // object, such as an array. The second catch reports that case.
          mJsonNode = JsonParser.parseString(result).asJsonObject
          //系统判断处理数据正常返回码
          val code: Int = (mJsonNode["code"] as? JsonPrimitive)?.asInt ?: -1
          val message: String? = (mJsonNode["message"] as? JsonPrimitive)?.asString
          val success: Boolean = (mJsonNode["success"] as? JsonPrimitive)?.asBoolean ?: false
          val extra: String? = (mJsonNode["extra"] as? JsonPrimitive)?.asString
          //状态
          baseResponse = XBaseResponse(message, code, null, success, extra)
        } catch (e: JsonParseException) {
          if (apiDebug) e.printStackTrace()
          return@parse ErrorType.BackFormatError.buildResult<WorkInfo>(
              origin = result,
              exception = e
          )
        } catch (e: IllegalStateException) {
          if (apiDebug) e.printStackTrace()
          return@parse ErrorType.BackFormatError.buildResult<WorkInfo>(
              origin = result,
              exception = IllegalArgumentException("返回数据不是JSON对象", e)
          )
        } catch (e: NumberFormatException) {
          if (apiDebug) e.printStackTrace()
          return@parse ErrorType.BackFormatError.buildResult<WorkInfo>(
              origin = result,
              exception = e
          )
        }
        // Only code 0 counts as success. The success flag is read but does not take part in this
        // choice.
        if (baseResponse.code == 0) {
          try {
            val dataElement = mJsonNode["data"]
            val data: WorkInfo? =
              when {
                // Chooses how to turn the data element into WorkInfo by comparing its class with
                // String and with List. For any other class, Gson maps the element directly onto
                // WorkInfo.
                WorkInfo::class.java.equals(String::class.java) -> when (dataElement) {
                  null -> null
                  is JsonPrimitive -> dataElement.asString as WorkInfo
                  else -> dataElement.toString() as WorkInfo
                }
                WorkInfo::class.java.equals(List::class.java) -> xbaseGson
                    .fromJson<Any>(dataElement, typeOf<WorkInfo>().javaType) as WorkInfo
                else -> xbaseGson.fromJson(
                    dataElement,
                    WorkInfo::class.java
                )
              }
            ErrorType.SUCCESS.buildResult<WorkInfo>(
                data,
                result,
                extra = baseResponse.extra
            )
          } catch (e: JsonParseException) {
            if (apiDebug) e.printStackTrace()
            ErrorType.ParseBackError.buildResult<WorkInfo>(
                origin = result,
                exception = e,
                extra = baseResponse.extra
            )
          } catch (e: IllegalStateException) {
            if (apiDebug) e.printStackTrace()
            ErrorType.ParseBackError.buildResult<WorkInfo>(
                origin = result,
                exception = IllegalArgumentException("data结构解析失败", e),
                extra = baseResponse.extra
            )
          }
        } else {
          //拦截器处理
          if (isInterceptor) {
            // If a fail interceptor is set and returns an ErrorType, that type decides the result.
            // If it is unset or returns null, the default server error below is built.
            HttpConfig.failInterceptorCall?.invoke(baseResponse)?.let {
              return@parse it.buildResult<WorkInfo>(
                  origin = result,
                  extra = baseResponse.extra
              )
            }
          }
          //如果返回异常信息，默认处理
          val errorMessage = if (baseResponse.code != 10000) {
            baseResponse.message ?: "服务异常，请联系技术支持"
          } else {
            "服务异常，请联系技术支持"
          }
          ErrorType.BackServiceError(baseResponse.code, errorMessage).buildResult<WorkInfo>(
              origin = result,
              extra = baseResponse.extra
          )
        }
      }
    }
    is Response<*> -> {
      // The success body is used, or the error body when there is none. Only an OkHttp
      // ResponseBody is handled; any other body type gets the unsupported-type error.
      val raw = result.raw()
      val call = result.body() ?: result.errorBody()
      if (call is ResponseBody) {
        try {
          val downloadResult: XResult<WorkInfo> = run download@{
            val body = call
            if (body == null) {
              return@download ErrorType.BackServiceError(
                  raw.code,
                  "响应体为空"
              ).buildResult<WorkInfo>()
            }
            val inputStream = body.byteStream()
            val buffer: ByteArray = ByteArray(1024 * 8)
            if (filePath == null) {
              // The 30 MB limit is checked twice, first against the declared length and then
              // against the bytes actually read. contentLength is -1 when unknown and passes the
              // first check, so a 31 MB stream with no declared length is stopped in the loop.
              if (body.contentLength() > 1024 * 1024 * 30L) {
                //解析数据流不能超过30M
                return@download ErrorType.ERROR().buildResult<WorkInfo>(
                    exception = IllegalStateException("字节流过大")
                )
              }
              val str = ByteArrayOutputStream()
              var lengths: Int
              var fileSize = 0L
              while (inputStream.read(buffer).also { lengths = it } != -1) {
                fileSize += lengths
                if (fileSize > 1024 * 1024 * 30L) {
                  //解析数据流不能超过30M
                  return@download ErrorType.ERROR().buildResult<WorkInfo>(
                      exception = IllegalStateException("字节流过大")
                  )
                }
                str.write(buffer, 0, lengths)
              }
              if (raw.isSuccessful) {
                // This return leaves the whole function once the recursive call has parsed and
                // reported the text. The finally block still closes the body.
                return switchEmpNoRequest(String(str.toByteArray(), Charsets.UTF_8), model, isInterceptor, filePath)
              } else {
                // A failed HTTP status reports the status code with its reason phrase, or a fixed
                // text when the phrase is empty.
                ErrorType.BackServiceError(
                    raw.code,
                    raw.message.ifEmpty { "服务数据返回异常" }
                ).buildResult<WorkInfo>()
              }
            } else {
              //创建文件目录
              filePath.parentFile?.mkdirs()
              // With a target file, the stream is written there with no size limit. On success the
              // saved file is read back and parsed as text.
              FileOutputStream(filePath).use { fout ->
                var lengths: Int
                while (inputStream.read(buffer).also { lengths = it } != -1) {
                  fout.write(buffer, 0, lengths)
                }
              }
              if (raw.isSuccessful) {
                return switchEmpNoRequest(filePath.readText(Charsets.UTF_8), model, isInterceptor, filePath)
              } else {
                // On a failed status the written file is deleted, so no error body is left at the
                // target path.
                filePath.delete()
                ErrorType.BackServiceError(
                    raw.code,
                    raw.message.ifEmpty { "服务数据返回异常" }
                ).buildResult<WorkInfo>()
              }
            }
          }
          successWorkInfo(downloadResult)
          return
        } catch (e: Exception) {
          // An exception while reading or writing the stream becomes a BackFormatError, which
          // flows to the final report below.
          if (model.isDebug) e.printStackTrace()
          ErrorType.BackFormatError.buildResult<WorkInfo>(exception = e)
        } finally {
          // Closing in finally releases the body on every path, including the early returns above.
          call.close()
        }
      } else {
        ErrorType.ERROR().buildResult<WorkInfo>(exception = IllegalArgumentException("定义返回数据类型不支持"))
      }
    }
    else -> {
      ErrorType.ERROR().buildResult<WorkInfo>(
          exception = IllegalArgumentException("定义返回数据类型不支持")
      )
    }
  }
  successWorkInfo(parseResult)
}
