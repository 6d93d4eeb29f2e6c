/*
 * Sends a face-registration request and reports its outcome as an XResult posted to the view
 * model's faceRegisterState. The request body is JSON holding the repository account's userName
 * and the Base64 face image. The call's return value is handled by its type. A String is read as a
 * JSON envelope with code, message, success, extra and data fields. A Retrofit Response is read as
 * a raw body, either into memory or streamed into filePath. Exceptions caught along either path
 * are posted as error results instead of being rethrown.
 */
package com.tortalix.mmcp.module.login.model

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
import com.tortalix.libmmcpapi.api.viewmodel.IViewModel
import com.google.gson.JsonParser
import okhttp3.ResponseBody
import retrofit2.Response
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream

class RegisterFaceRequest(

    private val model: IViewModel,
    private val isInterceptor: Boolean,
    private val filePath: File?,
    private val viewModel: FaceViewModel,
    private val faceImageBase64: String

) {

    // 发起人脸注册请求并分发结果
    suspend fun execute() {
        // 执行请求


        val value = try {
            // When the repository has no account, account?.userName is null and that null is
            // placed in the map passed to toJson.
            viewModel.appRepository.registerFace(toJson(mapOf("userName" to viewModel.appRepository.account?.userName,"faceImageBase64" to faceImageBase64)))
        } catch (e: Exception) {
            //处理异常，并将异常打印出来
            if (model.isDebug()) {
                e.printStackTrace()
            }
            // Any exception from the call is posted as HttpError. The catch then yields null, so
            // the elvis return ends execute before the type dispatch below.
            post(ErrorType.HttpError().buildResult(null, null, e))
            // 需要返回空值，以避免后面的逻辑继续执行
            null
        } ?: return

        // 包含字节流和字符串的返回数据
        when (value) {
            is String -> handleString(value)
            is Response<*> -> handleResponse(value)
            else -> {
                // 未知返回数据类型
                post(ErrorType.ERROR().buildResult(null, null, IllegalArgumentException("定义返回数据类型不支持")))

            }
        }
    }

    /**
     * 结果分发
     */
    private fun post(result: XResult) {
        // Every branch in this class reports through here, so observers of faceRegisterState
        // receive both successes and failures.
        viewModel.faceRegisterState.post(result)
    }

    /**
     * 处理通过Retrofit返回的字符串
     */
    private fun handleString(payload: String) {
        // Blank means empty or whitespace only. For example, "  " is posted as BackFormatError,
        // and the raw payload is kept in the result.
        if (payload.isBlank()) {
            // 返回数据为空
            post(
                ErrorType.BackFormatError.buildResult(
                    null,
                    payload,
                    IllegalArgumentException("返回数据为空")
                )
            )
            return
        }
        // 检查数据是否过大
        if (isMemoryOutBigData(payload)) {
            // The oversize check runs before the big-data check, and the payload is not attached
            // to this error result.
            post(
                ErrorType.ERROR(message = "数据过大无法解析")
                    .buildResult(
                        null,
                        null,
                        IllegalStateException("服务端返回数据过大！")
                    )
            )
            return
        }
        // 大数据处理
        if (isBigData(payload)) {
            // Big data is not parsed. It is posted as SUCCESS with the raw payload and the fixed
            // extra text {"bigData":true}.
            post(
                ErrorType.SUCCESS.buildResult(
                    null,
                    payload,
                    null,
                    "{\"bigData\":true}"
                )
            )
            return
        }

        // The flag is read once and used by every catch block below. Other methods in this class
        // use model.isDebug() instead.
        val isDebug = libMMCPApiIsDebug
        // The parsed object is kept for reading data later. A missing or non-primitive code
        // becomes -1, success becomes false, and message and extra become null. For example,
        // {"code":0} gives code 0.
        val (baseData, mmcpResult) = try {
            // 将返回数据转化为JSON对象
            val jsonObject = JsonParser.parseString(payload).asJsonObject
            // 需要额外解析一层数据
            jsonObject to XBaseResponse(
                message = (jsonObject["message"] as? JsonPrimitive)?.asString,
                code = (jsonObject["code"] as? JsonPrimitive)?.asInt ?: -1,
                null,
                success = (jsonObject["success"] as? JsonPrimitive)?.asBoolean ?: false,
                extra = (jsonObject["extra"] as? JsonPrimitive)?.asString
            )
        } catch (e: JsonParseException) {
            // 打印异常
            if (isDebug) {
                e.printStackTrace()
            }
            // 返回数据格式不为JSON对象
            post(ErrorType.BackFormatError.buildResult(null, payload, e))
            // JsonParseException means the text is not valid JSON.
            return
        } catch (e: IllegalStateException) {
            // 打印异常
            if (isDebug) {
                e.printStackTrace()
            }
            // 返回数据不是JSON对象
            post(ErrorType.BackFormatError.buildResult(
                null,
                payload,
                IllegalArgumentException("返回数据不是JSON对象", e)
            ))
            // Valid JSON that is not an object, such as [1], makes asJsonObject throw
            // IllegalStateException. It is re-wrapped with the payload kept.
            return
        } catch (e: NumberFormatException) {
            // 打印异常
            if (isDebug) {
                e.printStackTrace()
            }
            // 返回数据的基本结构不正确
            post(ErrorType.BackFormatError.buildResult(null, payload, e))
            // A non-numeric code such as "code":"abc" makes asInt throw NumberFormatException.
            return
        }
        // 判断是否成功
        if (mmcpResult.code == 0) {
            // 处理正常返回的数据
            try {
                // 获取data字段
                val originalDataString = when (val dataElement = baseData["data"]?.takeIf { !it.isJsonNull }) {
                    // An absent or JSON-null data field gives null. A primitive gives its string
                    // form, so 5 becomes "5". An object or array is serialized, so {"id":1}
                    // becomes the text {"id":1}.
                    null -> null
                    is JsonPrimitive -> dataElement.asString
                    else -> dataElement.toString() // 确保是JSON字符串
                }

                post(
                    ErrorType.SUCCESS.buildResult(
                        originalDataString,
                        payload,
                        null,
                        mmcpResult.extra
                    )
                )
            } catch (e: JsonParseException) {
                // 打印异常
                if (isDebug) {
                    e.printStackTrace()
                }
                // Failures while extracting data are posted as ParseBackError and still carry the
                // envelope's extra.
                post(ErrorType.ParseBackError.buildResult(null, payload, e, mmcpResult.extra))
            }catch (e: IllegalStateException) {
                if (isDebug) e.printStackTrace()
                post(ErrorType.ParseBackError.buildResult(
                    null,
                    payload,
                    IllegalArgumentException("data结构解析失败", e),
                    mmcpResult.extra
                ))
            }
        } else {
            // 检查是否有拦截器接口
            if (isInterceptor) {
                // 获取拦截器的错误回调
                val blockResult = HttpConfig.failInterceptorCall?.invoke(mmcpResult)
                // The interceptor is consulted only when isInterceptor is true and
                // HttpConfig.failInterceptorCall is set. A non-null result replaces the default
                // error. Otherwise code 10000, or a missing message, gets the fixed support text,
                // and any other code uses the server's message in BackServiceError.
                if (blockResult != null) {
                    // 将数据回调到网络请求提交方法
                    post(blockResult.buildResult(null, payload, extra = mmcpResult.extra))
                    return
                }
            }
            // 正常的返回错误
            val errorMessage = if (mmcpResult.code == 10000)
                "服务异常，请联系技术支持"
            else
                mmcpResult.message ?: "服务异常，请联系技术支持"
            // 分发错误的返回结果
            post(
                ErrorType.BackServiceError(mmcpResult.code, errorMessage)
                    .buildResult(null, payload, extra = mmcpResult.extra)
            )
        }
    }

    /**
     * 处理通过Retrofit返回的字节流
     */
    private fun handleResponse(value: Response<*>) {
        // The raw OkHttp response is kept so its status code and message can be checked after the
        // body has been consumed.
        val rawResponse = value.raw()
        // Falling back to errorBody lets the content of a non-2xx response still be read. A body
        // that is not a ResponseBody is posted as unsupported and is not closed.
        val body = value.body() ?: value.errorBody()
        if (body !is ResponseBody) {
            // 未知返回数据类型
            post(ErrorType.ERROR().buildResult(null, null, IllegalArgumentException("定义返回数据类型不支持")))
            return
        }
        try {
            // 检查是否有文件，有的话存入到文件中
            val result = if (filePath == null) {
                // Without filePath the body is buffered in memory. With it, the body is streamed
                // to that file.
                this.readBody(body, rawResponse)
            } else {
                this.writeBody(body, rawResponse, filePath)
            }
            // 分发执行的结果
            post(result)
        } catch (e: Exception) {
            // 处理异常情况
            if (model.isDebug()) {
                e.printStackTrace()
            }
            // Any exception while reading or writing, including a failed file open, is posted as
            // BackFormatError.
            post(ErrorType.BackFormatError.buildResult(null, null, e))
        } finally {
            // The finally block closes the body after success, after an error result, and after an
            // exception.
            body.close()
        }
    }

    /**
     * 将ResponseBody转化为字节数组
     */
    private fun readBody(
        body: ResponseBody,
        rawResponse: okhttp3.Response
    ): XResult {
        val defaultText = "服务数据返回异常"
        // 已读取的字节数
        var totalByteSize = 0L
        // 数组大小8kb
        val buffer = ByteArray(8192)
        // 转化对象
        val input: InputStream = body.byteStream()
        // 直接判断大小
        if (body.contentLength() > 31457280L) {
            // The limit is 31457280 bytes, 30 × 1024 × 1024. contentLength is -1 when the length
            // is unknown, so such bodies pass this check and are limited by the running count
            // below.
            return ErrorType.ERROR().buildResult(
                null,
                null,
                IllegalStateException("字节流过大")
            )
        }
        // 读取字节流
        val message = ByteArrayOutputStream()
        // Reads 8192 bytes at a time until read returns -1.
        while (true) {
            // 读取数据
            val readByteSize: Int = input.read(buffer)
            // 当读取到-1，数据读取完成。
            if (readByteSize == -1) break
            // 当前获取到的数据字节流
            totalByteSize += readByteSize
            // 约定字节流最大为30Mb
            if (totalByteSize > 31457280L) {
                // Once the running total passes the limit, the bytes read so far are discarded.
                // For example, a 40 MB chunked body stops shortly after 30 MB. After the loop, a
                // non-2xx status is returned as BackServiceError with the HTTP code and message,
                // and the body bytes are dropped.
                return ErrorType.ERROR()
                    .buildResult(
                        null, null,
                        IllegalStateException("字节流过大")
                    )
            }
            // 写入数据
            message.write(buffer, 0, readByteSize)
        }
        // 获取完成之后的回调
        return if (rawResponse.isSuccessful) {
            // 返回的数据，在原始数据的基础上包装一层
            ErrorType.SUCCESS
                .buildResult(message.toByteArray())
        } else {
            // 返回非正常的请求，提示异常
            ErrorType.BackServiceError(
                rawResponse.code,
                rawResponse.message.ifEmpty { defaultText }
            )
                .buildResult()
        }

    }

    /**
     * 将ResponseBody保存到指定的文件中
     */
    private fun writeBody(
        body: ResponseBody,
        rawResponse: okhttp3.Response,
        filePath: File
    ): XResult {
        // 默认错误提示
        val defaultText = "服务数据返回异常"

        // 读取响应数据
        val inputStream: InputStream = body.byteStream()
        val buffer = ByteArray(8192)
        // Creates any missing parent directories. If the file still cannot be opened,
        // FileOutputStream throws, and handleResponse catches it.
        filePath.parentFile?.mkdirs()
        // 写入文件
        FileOutputStream(filePath).use { output ->
            var bytesRead = 0
            // The also block stores each read count in bytesRead before comparing it with -1.
            while (inputStream.read(buffer).also { bytesRead = it } != -1) {
                // The whole body is written even for a non-2xx status. The file is deleted
                // afterwards in that case, so only successful downloads remain on disk.
                output.write(buffer, 0, bytesRead)
            }
        }

        // 获取完成之后的回调
        return if (rawResponse.isSuccessful) {
            // 返回的数据，在原始数据的基础上包装一层
            ErrorType.SUCCESS.buildResult(filePath)
        } else {
            // 清空垃圾文件
            filePath.delete()
            // 返回非正常的请求，提示异常
            ErrorType.BackServiceError(
                rawResponse.code,
                rawResponse.message.ifEmpty { defaultText }
            ).buildResult()
        }

    }

}
