/*
 * Sends a registration check for the current employee to the cloud address. When the reply yields
 * a LoginBean, it stores that bean as second token info and then loads the cloud app list and base
 * info. newRegisterRequest reads work info from appRepository to build a JSON request, sends it
 * through newCheckRegister and branches on the type of the reply. A String reply is parsed as a
 * JSON envelope with code, message, success, extra and data; a Retrofit Response is streamed
 * either into memory or into filePath. Each branch ends in an XResult, and the three follow-up
 * calls run, in that order, only for a successful result that carries a LoginBean.
 */
package com.tortalix.libmmcpcommon.model

import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSyntaxException
import com.tortalix.libbase.base.state.ErrorType
import com.tortalix.libbase.base.state.XResult
import com.tortalix.libbase.base.state.isSuccessful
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
import com.tortalix.libmmcpcommon.bean.RegionOrg
import okhttp3.ResponseBody
import retrofit2.Response
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import kotlin.reflect.jvm.javaType
import kotlin.reflect.typeOf

/**
 * 注册检查请求：请求成功后保存二次登录信息，并加载云应用列表和基础信息
 */
suspend fun CloudViewModel.newRegisterRequest(model: IViewModel, isInterceptor: Boolean, filePath: File?) {
    // The try expression yields whatever newCheckRegister returns. If anything inside throws, the
    // catch yields null, and the elvis return below ends the function without reaching the reply
    // handling.
    val body = try {
        val regionOrgList=appRepository.getWorkInfo()?.data?.regionOrgList
        var regionOrg:RegionOrg? = null
        if (regionOrgList!=null){
            // Walks the list from the end, so the last entry whose orgId matches the working
            // region wins. For orgIds [1, 2, 1] with working id 1, the third entry is picked. If
            // nothing matches, regionOrg stays null and both region fields are sent as null.
            val iterator = regionOrgList.listIterator(regionOrgList.size)
            while (iterator.hasPrevious()){
                val previous = iterator.previous()
                if (appRepository.getWorkInfo()?.data?.workingRegionOrgId==previous.orgId){
                    regionOrg=previous
                    break
                }
            }
        }
        // The request goes to the cloud URL, while hospBaseUrl in the payload carries the separate
        // base URL from the same repository.
        val url = appRepository.getCloudUrl()
         // Each employee field is read through safe calls, so missing work info sends nulls
         // instead of throwing.
         appRepository.newCheckRegister(url,
            toJson(
                mapOf<String, Any?>(
                        "userMobile" to  appRepository.getWorkInfo()?.data?.employee?.empMobileNo,
                        "userName" to  appRepository.getWorkInfo()?.data?.employee?.empName,
                        "employeeNo" to  appRepository.getWorkInfo()?.data?.employee?.empNo,
                        "regionOrgNO" to  regionOrg?.orgNo,

                        "regionOrgName" to  regionOrg?.orgName,
                        "hospName" to  getHospTitle(),
                        "hospBaseUrl" to  appRepository.getBaseUrl(),
                )
            )
        )
    }catch (e:Exception){
        if (model.isDebug) {
            e.printStackTrace()
        }
        // The exception is wrapped as an HttpError result. The LoginBean follow-up below runs only
        // if buildResult reports that result as successful.
        val result = ErrorType.HttpError().buildResult(t = e)
        if (result.isSuccessful()) {
            val success = result as XResult.SUCCESS<*>
            (success.data as LoginBean?)?.let {

                appRepository.saveSecondTokenInfo(it)
                newCloudAppList(it.account.accountId.nullTOEmpty())
                getBaseInfo(success.data as LoginBean?)
            }
        }
        null
    } ?: return

    // Starts as null. Every path through the String branch assigns it before the non-null
    // assertion further down.
    var result:XResult? = null
    when (body) {
        is String -> {
            //如果是字符串 说明是正常接口返回
            if (body.isNotBlank()) {
                // The too-large check runs before the big-data check, so a body matching both
                // becomes an error, not a raw success.
                if (body.isMemoryOutBigData()) {
                    result =
                        ErrorType.ERROR(message = "数据过大无法解析").buildResult(t = IllegalStateException("服务端返回数据过大！"))

                } else if (body.isBigData()) {
                    //有特殊大文件返回 先判断是否
                    result = ErrorType.SUCCESS.buildResult(
                        null,
                        body,
                        extra = """{"bigData":true}"""
                    )
                } else {
                    val isDebug = libMMCPApiIsDebug
                    // parsed is a pair of the JSON object and an XBaseResponse built from its
                    // top-level fields. It is null when any of the three caught exceptions fired,
                    // and in that case result already holds a BackFormatError.
                    val parsed = try {
                        // parseString throws JsonSyntaxException for malformed text, and
                        // asJsonObject throws IllegalStateException when the top level is valid
                        // JSON but not an object.
                        val json = JsonParser.parseString(body).asJsonObject
                        // Fields that are missing or not primitives keep their defaults: code -1,
                        // message null, success false, extra null. A reply without a code
                        // therefore counts as a failure.
                        var code = -1
                        json.get("code")?.takeIf {
                            it.isJsonPrimitive
                        }?.let {
                            // asInt on a non-numeric primitive such as "abc" throws
                            // NumberFormatException, which the third catch turns into a
                            // BackFormatError.
                            code = it.asInt
                        }
                        var message: String? = null
                        json.get("message")?.takeIf {
                            it.isJsonPrimitive
                        }?.let {
                            message = it.asString
                        }
                        var success = false
                        json.get("success")?.takeIf {
                            it.isJsonPrimitive
                        }?.let {
                            success = it.asBoolean
                        }

                        var extra: String? = null
                        json.get("extra")?.takeIf {
                            it.isJsonPrimitive
                        }?.let {
                            extra = it.asString
                        }
                        // The data field is not copied into the envelope; it is read again from
                        // json only after the code check passes.
                        json to XBaseResponse(
                                message,
                                code,
                                null,
                                success,
                                extra,
                            )
                    } catch (e: JsonSyntaxException) {
                        //有这个字符串 但是不是JSON格式
                        if (isDebug) {
                            e.printStackTrace()
                        }
                        result = ErrorType.BackFormatError.buildResult(null, body, t = e)
                        null
                    } catch (e: IllegalStateException) {
                        if (isDebug) {
                            e.printStackTrace()
                        }
                        // The IllegalStateException is wrapped so that the result states the body
                        // was not a JSON object, with the original kept as the cause.
                        result = ErrorType.BackFormatError.buildResult(
                            null,
                            body,
                            t = IllegalArgumentException("返回数据不是JSON对象", e)
                        )
                        null
                    } catch (e: NumberFormatException) {
                        if (isDebug) {
                            e.printStackTrace()
                        }
                        result = ErrorType.BackFormatError.buildResult(null, body, t = e)
                        null
                    }
                    if (parsed != null) {
                        val (json, backData) = parsed
                        //验证返回码是否成功
                        if (backData.code != 0) {
                            var errorType: ErrorType? = null
                            // The interceptor hook is consulted only when isInterceptor is true,
                            // and its ErrorType is used if it returns one. A null hook or a null
                            // return falls through to the default below.
                            if (isInterceptor) errorType =
                                    HttpConfig.failInterceptorCall?.invoke(backData)
                            // For code 10000 the server message is always replaced by the fixed
                            // text. For other codes the fixed text is used only when message is
                            // null; for example, code 500 with message "x" keeps "x".
                            if (errorType == null) errorType = ErrorType.BackServiceError(
                                backData.code,
                                    if (backData.code != 10000) backData.message ?: "服务异常，请联系技术支持" else "服务异常，请联系技术支持"
                            )

                            // The raw body and the envelope's extra are kept in the error result
                            // so callers can still inspect them.
                            result = errorType.buildResult(null, body, extra = backData.extra)
                        } else {
                            try {
                                // A missing data field gives null here, and the branches below
                                // turn that into a null LoginBean. A success with null data then
                                // skips the follow-up calls.
                                val data = json.get("data")

                                // The String check passes data through as text, the List check
                                // deserializes through the full reflected type, and any other
                                // class goes through a plain Class-based Gson call.
                                val loginBean: LoginBean? = if (LoginBean::class.java == String::class.java) {
                                    if (data == null) null
                                    else if (data is JsonPrimitive) {
                                        data.asString as LoginBean
                                    } else {
                                        data.toString() as LoginBean
                                    }
                                } else if (LoginBean::class.java == List::class.java) {
                                    xbaseGson.fromJson<LoginBean>(data, typeOf<LoginBean>().javaType) as LoginBean
                                } else {
                                    xbaseGson.fromJson(data, LoginBean::class.java)
                                }
                                result = ErrorType.SUCCESS.buildResult(
                                    loginBean,
                                    body,
                                    extra = backData.extra
                                )
                            } catch (e: JsonSyntaxException) {
                                if (isDebug) {
                                    e.printStackTrace()
                                }
                                // Gson failures on the data field are reported as ParseBackError,
                                // apart from envelope format errors, and still carry extra.
                                result = ErrorType.ParseBackError.buildResult(
                                    null,
                                    body,
                                    t = e,
                                    extra = backData.extra
                                )
                            } catch (e: IllegalStateException) {
                                if (isDebug) {
                                    e.printStackTrace()
                                }
                                result = ErrorType.ParseBackError.buildResult(
                                    null,
                                    body,
                                    t = IllegalArgumentException("data结构解析失败", e),
                                    extra = backData.extra
                                )
                            }


                        }
                    }
                }

            } else {
                //返回了空字符串
                result =
                    ErrorType.BackFormatError.buildResult(
                        null,
                        body,
                        t = IllegalArgumentException("返回数据为空")
                    )

            }
            // The follow-up order matters: token info is saved first, then the app list is loaded
            // with the account id, or an empty string if it is null, and base info is loaded last.
            if (result!!.isSuccessful()) {
                val success = result as XResult.SUCCESS<*>
                (success.data as LoginBean?)?.let {

                    appRepository.saveSecondTokenInfo(it)
                    newCloudAppList(it.account.accountId.nullTOEmpty())
                    getBaseInfo(success.data as LoginBean?)
                }
            }
        }
        is Response<*> -> {
            //定义返回的是 其它 包含文件
            if (body.body() is ResponseBody) {
                try {
                    // The body is cast back to nullable, so a null body becomes a BackServiceError
                    // carrying the HTTP status code.
                    val data = body.body() as ResponseBody?
                    if (data == null) {
                        result = ErrorType.BackServiceError(
                            body.code(), "响应体为空"
                        ).buildResult()
                    } else {
                        // The stream is read in chunks through one shared buffer in both the
                        // memory path and the file path.
                        val inputStream = data.byteStream()
                        //定义存储缓存
                        val cache = ByteArray(8192)
                        val defaultMessage = "服务数据返回异常"
                        // Without a target file the bytes are collected in memory. The declared
                        // content length is checked first, and an unknown length, reported as -1,
                        // passes that check. That is why the running count below also enforces the
                        // limit.
                        if (filePath == null) {
                            //存到内存
                            if (data.contentLength() <= 31457280L) {
                                //输出流
                                val outPutStream = ByteArrayOutputStream()
                                //写入流大小
                                var writeSize: Long = 0
                                //循环读写
                                while (true) {
                                    //当前读到字节大小
                                    val readSize = inputStream.read(cache)
                                    if (readSize == -1) {
                                        // At end of stream a 2xx status gives the collected bytes
                                        // as data. Any other status gives a BackServiceError with
                                        // the response message, or the default text when that
                                        // message is empty.
                                        result = if (body.isSuccessful) {
                                            ErrorType.SUCCESS.buildResult(data = outPutStream.toByteArray())
                                        } else {
                                            val responseMessage = body.message()
                                            ErrorType.BackServiceError(
                                                body.code(),
                                                if (responseMessage.isNotEmpty()) responseMessage else defaultMessage
                                            ).buildResult()
                                        }
                                        break
                                    }
                                    writeSize += readSize
                                    // The total is checked before the chunk is written, so the
                                    // chunk that crosses 31457280 bytes is never buffered. For
                                    // example, with 31457000 bytes already read, a further
                                    // 8192-byte chunk ends the loop with an error.
                                    if (writeSize > 31457280L) {
                                        result = ErrorType.ERROR().buildResult(t = IllegalStateException("字节流过大"))
                                        break
                                    }
                                    outPutStream.write(cache, 0, readSize)
                                }
                            } else {
                                // A declared length above the limit fails at once, without reading
                                // any of the stream.
                                result = ErrorType.ERROR().buildResult(t = IllegalStateException("字节流过大"))
                            }
                        } else {
                            //存到文件
                            filePath.parentFile?.mkdirs()

                            //输出流
                            FileOutputStream(filePath).use { outPutStream ->
                                //循环读写
                                while (true) {
                                    //当前读到字节大小
                                    val readSize = inputStream.read(cache)
                                    if (readSize == -1) break
                                    outPutStream.write(cache, 0, readSize)
                                }
                            }

                            // The whole body is written before the status is checked, so a non-2xx
                            // response first creates the file and then deletes it.
                            result = if (body.isSuccessful) {
                                ErrorType.SUCCESS.buildResult(data = filePath)
                            } else {
                                filePath.delete()
                                val responseMessage = body.message()
                                ErrorType.BackServiceError(
                                    body.code(),
                                    if (responseMessage.isNotEmpty()) responseMessage else defaultMessage
                                ).buildResult()
                            }
                        }
                    }
                    if (result!!.isSuccessful()) {
                        val success = result as XResult.SUCCESS<*>
                        (success.data as? LoginBean)?.let {

                            appRepository.saveSecondTokenInfo(it)
                            newCloudAppList(it.account.accountId.nullTOEmpty())
                            getBaseInfo(success.data as LoginBean?)
                        }
                    }
                } catch (e: Exception) {
                    if (model.isDebug) {
                        e.printStackTrace()
                    }
                    // Any exception from reading, writing or the follow-up calls is reported as a
                    // BackFormatError. The finally block still closes the response body.
                    result = ErrorType.BackFormatError.buildResult(t = e)
                    if (result.isSuccessful()) {
                        val success = result as XResult.SUCCESS<*>
                        (success.data as LoginBean?)?.let {

                            appRepository.saveSecondTokenInfo(it)
                            newCloudAppList(it.account.accountId.nullTOEmpty())
                            getBaseInfo(success.data as LoginBean?)
                        }
                    }
                } finally {
                    (body.body() as ResponseBody?)?.close()
                }
            } else {
                // A Response whose body is not a ResponseBody is rejected as an unsupported return
                // type.
                result = ErrorType.ERROR()
                    .buildResult(
                        t = IllegalArgumentException("定义返回数据类型不支持")
                    )
                if (result.isSuccessful()) {
                    val success = result as XResult.SUCCESS<*>
                    (success.data as LoginBean?)?.let {

                        appRepository.saveSecondTokenInfo(it)
                        newCloudAppList(it.account.accountId.nullTOEmpty())
                        getBaseInfo(success.data as LoginBean?)
                    }
                }
            }

        }
        else -> {
            // Replies that are neither a String nor a Response get the same unsupported-type
            // error.
            result = ErrorType.ERROR()
                .buildResult(
                    t = IllegalArgumentException("定义返回数据类型不支持")
                )
            if (result.isSuccessful()) {
                val success = result as XResult.SUCCESS<*>
                (success.data as LoginBean?)?.let {

                    appRepository.saveSecondTokenInfo(it)
                    newCloudAppList(it.account.accountId.nullTOEmpty())
                    getBaseInfo(success.data as LoginBean?)
                }
            }
        }

    }
}
