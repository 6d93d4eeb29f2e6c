/*
 * Runs one login call through the view model's repository and turns the reply into an
 * XResult<LoginBean> that is handed to saveToken. request picks the call, and parseLoginResult
 * checks the body in order: blank, too large, big data, JSON envelope, then either the data or an
 * error. saveToken runs at most once per request, with either a network-failure result or the
 * parsed result.
 */
package com.tortalix.mmcp.module.login.model

import com.google.gson.JsonPrimitive
import com.google.gson.JsonSyntaxException
import com.tortalix.libbase.base.log.LogTag
import com.tortalix.libbase.base.log.XLog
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
import com.tortalix.libmmcpcommon.bean.LoginBean
import com.google.gson.JsonParser
import java.io.File
import kotlin.reflect.jvm.javaType
import kotlin.reflect.typeOf

/**
 * A non-empty qywxCode takes precedence over every other input; otherwise isVerify chooses between
 * the password login and the verifyCode login. isInterceptor is only passed on to
 * parseLoginResult.
 */
suspend fun IViewModel.request(
    isInterceptor: Boolean = false,
    filePath: File? = null,
    qywxCode: String,
    isVerify: Boolean,
    phone: String,
    pwd: String,
    isEmpNo: Boolean,
    verifyCode: String,
    loginViewModel: LoginViewModel
) {
    // Any exception from the repository becomes an HttpError result for saveToken, and json
    // becomes null so that parsing is skipped.
    val json: String? = try {
        if (qywxCode.isNotEmpty()) {
            loginViewModel.appRepository.loginByQywx(mapOf("code" to qywxCode).toJson())
        } else if (!isVerify) {
            XLog.d("\u6b63\u5e38\u767b\u5f55", LogTag.APP)
            loginViewModel.appRepository.login(
                mapOf(
                    "mobile" to phone,
                    "password" to pwd,
                    "loginType" to if (isEmpNo) "0" else 1
                ).toJson()
            )
        } else {
            XLog.d("\u9a8c\u8bc1\u7801\u767b\u5f55", LogTag.APP)
            loginViewModel.appRepository.login(mapOf("mobile" to phone).toJson(), verifyCode)
        }
    } catch (e: Exception) {
        if (isDebug()) {
            e.printStackTrace()
        }
        loginViewModel.saveToken(ErrorType.HttpError().buildResult(exception = e))
        null
    }
    // If the repository returns null without throwing, saveToken is not called.
    if (json != null) {
        loginViewModel.saveToken(parseLoginResult(json, isInterceptor))
    }
}

/**
 * Each malformed-body case handled here returns a result instead of throwing, and the size checks
 * run before any JSON parsing.
 */
private fun parseLoginResult(json: String, isInterceptor: Boolean): XResult<LoginBean> {
    if (json.isBlank()) {
        return ErrorType.BackFormatError.buildResult(
            json = json,
            exception = IllegalArgumentException("\u8fd4\u56de\u6570\u636e\u4e3a\u7a7a")
        )
    }
    // This check runs before isBigData, so a body that matches both is reported as an error and
    // not passed through.
    if (isMemoryOutBigData(json)) {
        return ErrorType.ERROR(msg = "\u6570\u636e\u8fc7\u5927\u65e0\u6cd5\u89e3\u6790").buildResult(
            exception = IllegalStateException("\u670d\u52a1\u7aef\u8fd4\u56de\u6570\u636e\u8fc7\u5927\uff01")
        )
    }
    if (isBigData(json)) {
        // The body is not parsed; the result carries no bean, only the raw json with a bigData
        // marker in extra.
        return ErrorType.SUCCESS.buildResult(data = null, json = json, extra = "{\"bigData\":true}")
    }
    val debug = libMMCPApiIsDebug
    // Only the envelope fields are read here, and data stays in jsonObject. A top-level array or
    // primitive makes asJsonObject throw IllegalStateException, and a non-numeric code makes asInt
    // throw NumberFormatException; both become BackFormatError.
    val (jsonObject, response) = try {
        val jsonObject = JsonParser.parseString(json).asJsonObject
        // Fields that are missing or not primitives fall back to defaults
        val code = jsonObject.get("code")?.takeIf { it is JsonPrimitive }?.asInt ?: -1
        val message = jsonObject.get("message")?.takeIf { it is JsonPrimitive }?.asString
        val success = jsonObject.get("success")?.takeIf { it is JsonPrimitive }?.asBoolean ?: false
        val extra = jsonObject.get("extra")?.takeIf { it is JsonPrimitive }?.asString
        jsonObject to XBaseResponse(message, code, null, success, extra)
    } catch (e: JsonSyntaxException) {
        if (debug) {
            e.printStackTrace()
        }
        return ErrorType.BackFormatError.buildResult(json = json, exception = e)
    } catch (e: IllegalStateException) {
        if (debug) {
            e.printStackTrace()
        }
        return ErrorType.BackFormatError.buildResult(
            json = json,
            exception = IllegalArgumentException("\u8fd4\u56de\u6570\u636e\u4e0d\u662fJSON\u5bf9\u8c61", e)
        )
    } catch (e: NumberFormatException) {
        if (debug) {
            e.printStackTrace()
        }
        return ErrorType.BackFormatError.buildResult(json = json, exception = e)
    }
    // The branch depends on code alone, so {"code":0,"success":false} still takes it.
    if (response.code == 0) {
        return try {
            val data = jsonObject.get("data")
            val success = ErrorType.SUCCESS
            val bean: LoginBean? = if (LoginBean::class.java.equals(String::class.java)) {
                if (data != null) {
                    if (data is JsonPrimitive) {
                        data.asString as LoginBean
                    } else {
                        data.toString() as LoginBean
                    }
                } else {
                    null
                }
            } else if (LoginBean::class.java.equals(List::class.java)) {
                xbaseGson.fromJson<Any>(data, typeOf<LoginBean>().javaType) as LoginBean
            } else {
                // A data shape that does not fit LoginBean raises JsonSyntaxException or
                // IllegalStateException, which becomes ParseBackError keeping the envelope's
                // extra.
                xbaseGson.fromJson(data, LoginBean::class.java)
            }
            success.buildResult(bean, json, extra = response.extra)
        } catch (e: JsonSyntaxException) {
            if (debug) {
                e.printStackTrace()
            }
            ErrorType.ParseBackError.buildResult(json = json, exception = e, extra = response.extra)
        } catch (e: IllegalStateException) {
            if (debug) {
                e.printStackTrace()
            }
            ErrorType.ParseBackError.buildResult(
                json = json,
                exception = IllegalArgumentException("data\u7ed3\u6784\u89e3\u6790\u5931\u8d25", e),
                extra = response.extra
            )
        }
    }
    // A null callback or a null return falls through to the generic BackServiceError below.
    if (isInterceptor) {
        val type = HttpConfig.failInterceptorCall?.invoke(response)
        if (type != null) {
            return type.buildResult(json = json, extra = response.extra)
        }
    }
    // For example, code 401 with message "x" gives BackServiceError(401, "x"), while code 401 with
    // no message, or code 10000 with any message, keeps the default text.
    val code = response.code
    // Code 10000 always shows the generic service error text
    var message = "\u670d\u52a1\u5f02\u5e38\uff0c\u8bf7\u8054\u7cfb\u6280\u672f\u652f\u6301"
    if (response.code != 10000) {
        val responseMessage = response.message
        if (responseMessage != null) {
            message = responseMessage
        }
    }
    return ErrorType.BackServiceError(code, message).buildResult(json = json, extra = response.extra)
}
