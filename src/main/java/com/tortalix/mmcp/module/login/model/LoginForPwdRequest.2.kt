/*
 * Performs a login request and turns the server's raw string reply into one typed LoginBean result
 * that is handed to saveToken. First a single repository call is chosen: login by qywxCode,
 * password login, or verification-code login. If that call throws, an HttpError result goes to
 * saveToken and parsing is skipped. A non-null reply is then classified in order: blank, too
 * large, big data, or a JSON object whose code field decides between success and service error.
 * Each outcome reached from a non-null reply becomes exactly one result that is passed to
 * saveToken at the end.
 */
package com.tortalix.mmcp.module.login.model

import com.google.gson.JsonParseException
import com.google.gson.JsonPrimitive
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
 * model supplies only the isDebug flag used for the request-stage stack trace; isInterceptor
 * allows a non-zero reply code to be remapped by HttpConfig.failInterceptorCall.
 */
internal suspend fun LoginViewModel.requestLoginForPwd(
    model: IViewModel,
    isInterceptor: Boolean,
    filePath: File?,
    qywxCode: String,
    isVerify: Boolean,
    phone: String,
    pwd: String,
    isEmpNo: Boolean,
    verifyCode: String
) {
    //获取数据阶段
    val back: String? = try {
        // Branch order matters: a non-empty qywxCode wins even when isVerify is true, and only
        // after that does isVerify choose between password and verification-code login.
        when {
            qywxCode.isNotEmpty() -> appRepository.loginByQywx(
                toJson(
                    mapOf(
                        "code" to qywxCode
                    )
                )
            )
            isVerify.not() -> {//密码登录
                XLog.d("正常登录", LogTag.APP)
                appRepository.login(
                    toJson(
                        mapOf(
                            "mobile" to phone,
                            "password" to pwd,
                            "loginType" to if (isEmpNo) "0" else 1
                        )
                    )
                )
            }
            else -> {
                XLog.d("验证码登录", LogTag.APP)
                // Verification-code login puts only the mobile in the JSON body and passes
                // verifyCode as a separate argument.
                appRepository.login(
                    toJson(
                        mapOf(
                            "mobile" to phone
                        )
                    ),
                    verifyCode
                )
            }
        }
    } catch (e: Exception) {
        if (model.isDebug) {
            e.printStackTrace()
        }
        // A request failure is reported through saveToken here, and the block yields null so the
        // parse stage below does not run a second time.
        saveToken(
            ErrorType.HttpError().buildResult<LoginBean>(
                exception = e
            )
        )
        null
    }


    //数据解析阶段
    if (back != null) {
        val result = when {
            // A blank reply fails before any size check, so an empty or whitespace-only body never
            // reaches the JSON parser.
            back.isBlank() -> ErrorType.BackFormatError.buildResult<LoginBean>(
                origin = back,
                exception = IllegalArgumentException("返回数据为空")
            )
            // The out-of-memory size check runs before the big-data check, so a reply matching
            // both becomes an error rather than a bigData success.
            back.isMemoryOutBigData() -> ErrorType.ERROR(msg = "数据过大无法解析").buildResult<LoginBean>(
                exception = IllegalStateException("服务端返回数据过大！")
            )
            back.isBigData() -> {
                // A big-data reply is not parsed at all: it succeeds with null data, keeps the raw
                // string as origin and marks itself through extra.
                ErrorType.SUCCESS.buildResult(data = null, origin = back, extra = """{"bigData":true}""")
            }
            else -> run parse@{//解析验证数据是否合法

                val isDebug = libMMCPApiIsDebug
                // 解析code，message
                val baseResponse = try {
                    // asJsonObject throws IllegalStateException when the root is not an object,
                    // for example a reply of "[]"; that case is caught below and wrapped with a
                    // clearer message.
                    val jsonObject = JsonParser.parseString(back).asJsonObject
                    // Missing or non-primitive fields fall back to code -1, success false, and
                    // null message and extra, so a reply like {"success":true} with no code lands
                    // in the error branch; a non-numeric code string makes asInt throw
                    // NumberFormatException.
                    XBaseResponse(
                        (jsonObject["message"] as? JsonPrimitive)?.asString,
                        (jsonObject["code"] as? JsonPrimitive)?.asInt ?: -1,
                        null,
                        (jsonObject["success"] as? JsonPrimitive)?.asBoolean ?: false,
                        (jsonObject["extra"] as? JsonPrimitive)?.asString
                    ) to jsonObject
                } catch (e: JsonParseException) {
                    if (isDebug) {
                        e.printStackTrace()
                    }
                    return@parse ErrorType.BackFormatError.buildResult<LoginBean>(
                        origin = back,
                        exception = e
                    )
                } catch (e: IllegalStateException) {
                    if (isDebug) {
                        e.printStackTrace()
                    }
                    return@parse ErrorType.BackFormatError.buildResult<LoginBean>(
                        origin = back,
                        exception = IllegalArgumentException("返回数据不是JSON对象", e)
                    )
                } catch (e: NumberFormatException) {
                    if (isDebug) {
                        e.printStackTrace()
                    }
                    return@parse ErrorType.BackFormatError.buildResult<LoginBean>(
                        origin = back,
                        exception = e
                    )
                }
                // Only code 0 counts as success; the parsed success flag does not affect which
                // branch is taken.
                when (baseResponse.first.code) {
                    0 -> {
                        //解析data
                        try {
                            val json = baseResponse.second["data"]
                            ErrorType.SUCCESS.buildResult(
                                data = when (LoginBean::class.java) {
                                    String::class.java -> {
                                        //data 按字符串返回
                                        when (json) {
                                            null -> null
                                            is JsonPrimitive -> json.asString as LoginBean
                                            else -> json.toString() as LoginBean
                                        }
                                    }
                                    List::class.java -> xbaseGson.fromJson<Any?>(json, typeOf<LoginBean>().javaType) as LoginBean
                                    else -> xbaseGson.fromJson(json, LoginBean::class.java)
                                },
                                origin = back,
                                extra = baseResponse.first.extra
                            )
                        } catch (e: JsonParseException) {
                            if (isDebug) {
                                e.printStackTrace()
                            }
                            ErrorType.ParseBackError.buildResult<LoginBean>(
                                origin = back,
                                exception = e,
                                extra = baseResponse.first.extra
                            )
                        } catch (e: IllegalStateException) {
                            if (isDebug) {
                                e.printStackTrace()
                            }
                            ErrorType.ParseBackError.buildResult<LoginBean>(
                                origin = back,
                                exception = IllegalArgumentException("data结构解析失败", e),
                                extra = baseResponse.first.extra
                            )
                        }
                    }
                    else -> {
                        //拦截异常
                        if (isInterceptor) {
                            // A non-null ErrorType returned by the interceptor replaces the
                            // service error below; a null return falls through to it.
                            HttpConfig.failInterceptorCall?.invoke(baseResponse.first)?.let {
                                return@parse it.buildResult<LoginBean>(
                                    origin = back,
                                    extra = baseResponse.first.extra
                                )
                            }
                        }
                        //服务错误：10000 用固定提示，其余优先取服务端 message
                        ErrorType.BackServiceError(
                            code = baseResponse.first.code,
                            msg = if (baseResponse.first.code == 10000) {
                                "服务异常，请联系技术支持"
                            } else {
                                // Code 10000 always shows the fixed support text; any other code
                                // uses the server message, or the same text when message is
                                // absent, e.g. code 401 with no message.
                                baseResponse.first.message ?: "服务异常，请联系技术支持"
                            }
                        ).buildResult<LoginBean>(
                            origin = back,
                            extra = baseResponse.first.extra
                        )
                    }
                }
            }
        }
        // Every branch of the classification above, including intercepted, parse-failure and
        // big-data results, reaches this single saveToken call.
        saveToken(result as XResult<LoginBean>)
    }
}
