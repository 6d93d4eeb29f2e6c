/*
 * Sends a registration check built from the stored work info to the cloud URL and turns the reply
 * into an XResult that decides whether a login is applied. newRegisterRequest builds a JSON body
 * from the employee, the selected region org, the hospital title and the base URL, then calls
 * newCheckRegister. It sends a String reply through parseStringResponse and a Retrofit Response
 * with a ResponseBody through handleResponseBody. Each of these outcomes, and any failure to send,
 * is passed to applyLogin. applyLogin acts only on a successful LoginBean: it saves the token
 * info, then loads the app list and the base info.
 */
package com.tortalix.libmmcpcommon.model

import com.google.gson.JsonParser
import com.google.gson.JsonObject
import com.google.gson.JsonSyntaxException
import com.tortalix.libbase.base.state.ErrorType.BackFormatError
import com.tortalix.libbase.base.state.ErrorType.BackServiceError
import com.tortalix.libbase.base.state.ErrorType.ERROR
import com.tortalix.libbase.base.state.ErrorType.HttpError
import com.tortalix.libbase.base.state.ErrorType.ParseBackError
import com.tortalix.libbase.base.state.ErrorType.SUCCESS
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
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import okhttp3.ResponseBody
import retrofit2.Response

/**
 * 如果返回的是string
 * code为0，Success
 * 如果自定义业务失败拦截器返回对象不为空，则以返回对象为主
 * 否则为 BackServiceError
 *
 * 如果返回的是Response，且body是ResponseBody类型
 * 如果httpCode成功，Success
 * 否则为 BackServiceError
 */
suspend fun CloudViewModel.newRegisterRequest(
    iViewModel: IViewModel,
    isInterceptor: Boolean = true,
    filePath: File? = null
) {
    // out is Any? because the when below handles both String and Response replies. A null reply
    // ends the function through ?: return without calling applyLogin.
    val out: Any? = try {
        val workInfo =
            appRepository.getWorkInfo()
                ?.data
        // findLast keeps the last org whose orgId equals workingRegionOrgId. If no org matches or
        // the work info is missing, regionOrgNO and regionOrgName are null.
        val selectRegionOrg = workInfo?.regionOrgList?.findLast { appRepository.getWorkInfo()?.data?.workingRegionOrgId == it.orgId }
        val cloudUrl = appRepository.getCloudUrl()
       val json= toJson(mapOf(
            "userMobile" to appRepository.getWorkInfo()?.data?.employee?.empMobileNo,
            "userName" to appRepository.getWorkInfo()?.data?.employee?.empName,
            "employeeNo" to appRepository.getWorkInfo()?.data?.employee?.empNo,
            "regionOrgNO" to selectRegionOrg?.orgNo,
            "regionOrgName" to selectRegionOrg?.orgName,
            "hospName" to this@newRegisterRequest.hospTitle,
            "hospBaseUrl" to appRepository.getBaseUrl()                                 //后台连接
        ))
        // Any exception thrown while building the body or sending the request is caught below
        // instead of escaping the suspend call.
        appRepository.newCheckRegister(cloudUrl, json)
    } catch (e: Exception) {
        if (iViewModel.isDebug()) e.printStackTrace()
        // applyLogin stops at its isSuccessful check for this HttpError result, so a failed
        // request only ends the call.
        applyLogin(HttpError().buildResult(throwable = e))
        return
    } ?: return

    when (out) {
        /**
         * String基本数据处理
         */
        is String -> applyLogin(
            out.parseStringResponse(isInterceptor)
        )
        /**
         * Response二进制数据处理
         */
        is Response<*> -> {
            (out.body() as? ResponseBody).let {
                when (it) {
                    // This covers both a null body and a body of some other type, so a Response
                    // never reaches handleResponseBody without a ResponseBody.
                    null -> applyLogin(ERROR().buildResult(throwable = IllegalArgumentException("定义返回数据类型不支持")))
                    else -> handleResponseBody(
                        response = out,
                        responseBody = it,
                        iViewModel = iViewModel,
                        filePath = filePath
                    )
                }
            }
        }

        else -> applyLogin(ERROR().buildResult(throwable = IllegalArgumentException("定义返回数据类型不支持")))
    }
}

/**
 * 结果成功且带有登录实体时，保存登录信息并加载后续数据
 */
private fun CloudViewModel.applyLogin(result: XResult<*>) {
    if (!result.isSuccessful()) return
    // Only successful results carrying a LoginBean get past here. Error results, the bigData
    // success, which carries null data, and raw byte or file data end without further action.
    val loginBean = (result as XResult.SUCCESS<*>).data as? LoginBean ?: return
    //保存登陆实体信息
    appRepository.saveSecondTokenInfo(loginBean)
    // Token info is saved before the two follow-up loads run. The account id is passed through
    // nullTOEmpty before newCloudAppList receives it.
    newCloudAppList(nullTOEmpty(loginBean.account.accountId))
    getBaseInfo(loginBean)
}

/**
 * Response二进制数据处理
 */
private fun CloudViewModel.handleResponseBody(
    response: Response<*>,
    responseBody: ResponseBody,
    iViewModel: IViewModel,
    filePath: File? = null
) {
    // The finally block closes the body on every path, including an exception thrown while reading
    // or writing.
    try {
        val input = responseBody.byteStream()
        // Both branches read the stream in chunks of 8192 bytes through this one buffer.
        val buffer = ByteArray(8192)
        val errorMessage = "服务数据返回异常"
        applyLogin(when (filePath) {
            null -> {
                //小数据30M表示,防止内存过大等
                val maxSize = 1024 * 1024 * 30L
                // OkHttp reports -1 when the length is unknown, so this check only rejects a
                // declared oversize body. The loop below counts the bytes actually read.
                if (responseBody.contentLength() > maxSize) ERROR().buildResult(
                    throwable = IllegalStateException("字节流过大")
                ) else {
                    val output = ByteArrayOutputStream()
                    var total = 0L
                    var tooLarge = false
                    var byteArray: Int
                    while (input.read(buffer).also { byteArray = it } != -1) {
                        total += byteArray
                        // maxSize is 31,457,280 bytes. If a chunk brings total to 31,457,281, the
                        // loop stops before writing that chunk and the result is the too-large
                        // ERROR.
                        if (total > maxSize) {
                            tooLarge = true
                            break
                        }
                        output.write(buffer, 0, byteArray)
                    }
                    when {
                        tooLarge -> ERROR().buildResult(throwable = IllegalStateException("字节流过大"))
                        // The HTTP status is checked only after the whole body is read. A non-2xx
                        // body is buffered and then discarded in favour of BackServiceError, which
                        // uses the HTTP code and message, or errorMessage when the message is
                        // empty.
                        response.isSuccessful -> SUCCESS.buildResult(data = output.toByteArray())
                        else -> BackServiceError(
                            response.code(),
                            response.message().ifEmpty { errorMessage }).buildResult()
                    }
                }
            }

            else -> {
                // The file branch has no size limit, and FileOutputStream replaces any existing
                // file at filePath.
                filePath.parentFile?.mkdirs()
                FileOutputStream(filePath).use {
                    var byteArray: Int
                    while (input.read(buffer).also { byteArray = it } != -1)
                        it.write(buffer, 0, byteArray)
                }
                if (response.isSuccessful) SUCCESS.buildResult(data = filePath) else {
                    // On a non-2xx status the file just written is removed, so only a successful
                    // reply leaves a file behind.
                    filePath.delete()
                    BackServiceError(
                        response.code(),
                        response.message().ifEmpty { errorMessage }).buildResult()
                }
            }
        })
    } catch (e: Exception) {
        if (iViewModel.isDebug()) e.printStackTrace()
        // Read or write failures become BackFormatError, which applyLogin ignores because the
        // result is not successful.
        applyLogin(BackFormatError.buildResult(throwable = e))
    } finally {
        responseBody.close()
    }
}

/**
 * The checks run in order: blank text, text too large for memory, big data, and then JSON parsing.
 * Each earlier check returns before any parsing is tried.
 */
private fun String.parseStringResponse(isInterceptor: Boolean): XResult<*> {
    if (isBlank()) return BackFormatError.buildResult(throwable = IllegalArgumentException("返回数据为空"), olderData = this)
    if (isMemoryOutBigData()) return ERROR(msg = "数据过大无法解析").buildResult(throwable = IllegalStateException("服务端返回数据过大！"))
    if (isBigData()) return SUCCESS.buildResult(data = null, olderData = this, extra = "{\"bigData\":true}")
    val isDebug = libMMCPApiIsDebug
    val originJson: JsonObject
    val returnValue: XBaseResponse
    try {
        originJson = JsonParser.parseString(this).asJsonObject
        // A field is read only when it is a JSON primitive. A missing or non-primitive code
        // becomes -1 and a missing success becomes false.
        returnValue = XBaseResponse(extra = originJson.get("extra")?.takeIf { it.isJsonPrimitive }?.asString,
            code = originJson.get("code")?.takeIf { it.isJsonPrimitive }?.asInt ?: -1,
            success = originJson.get("success")?.takeIf { it.isJsonPrimitive }?.asBoolean ?: false,
            message = originJson.get("message")?.takeIf { it.isJsonPrimitive }?.asString)
    } catch (e: JsonSyntaxException) {
        if (isDebug) e.printStackTrace()
        return BackFormatError.buildResult(throwable = e, olderData = this)
    } catch (e: IllegalStateException) {
        if (isDebug) e.printStackTrace()
        return BackFormatError.buildResult(throwable = IllegalArgumentException("返回数据不是JSON对象", e), olderData = this)
    } catch (e: NumberFormatException) {
        if (isDebug) e.printStackTrace()
        return BackFormatError.buildResult(throwable = e, olderData = this)
    }
    // Only code 0 counts as success here, whatever the success field says.
    if (returnValue.code == 0) {
        return try {
            // When "data" is absent, get returns null and Gson returns null for a null element.
            // The result is then SUCCESS with null data, and applyLogin stops at that.
            val element = originJson.get("data")
            val toBean: LoginBean? = xbaseGson.fromJson(element, LoginBean::class.java)
            SUCCESS.buildResult(data = toBean, olderData = this, extra = returnValue.extra)
        } catch (e: JsonSyntaxException) {
            if (isDebug) e.printStackTrace()
            ParseBackError.buildResult(throwable = e, olderData = this, extra = returnValue.extra)
        } catch (e: IllegalStateException) {
            if (isDebug) e.printStackTrace()
            ParseBackError.buildResult(throwable = IllegalArgumentException("data结构解析失败", e), olderData = this, extra = returnValue.extra)
        }
    }
    // The interceptor is consulted only when isInterceptor is true. A null return from it falls
    // through to BackServiceError.
    if (isInterceptor) {
        val errorType = HttpConfig.failInterceptorCall?.invoke(returnValue)
        if (errorType != null) return errorType.buildResult(extra = returnValue.extra, olderData = this)
    }
    // For code 10000 the fixed message always replaces the server message. Any other code uses the
    // server message, or the same text when the message is null.
    return BackServiceError(
        code = returnValue.code,
        msg = if (returnValue.code == 10000) "服务异常，请联系技术支持"
        else returnValue.message ?: "服务异常，请联系技术支持").buildResult(extra = returnValue.extra,olderData = this)
}
