/*
 * Fetches the initial login configuration through the view model's repository and turns the reply
 * into one XResult<LoginConfig> posted to viewModel.configState. The public suspend entry calls
 * getInitConfig and hands the reply to a private overload that accepts either a String or a
 * Retrofit Response. A Response body is copied to filePath when one is given, or otherwise into
 * memory under a 30 MiB cap. The copied text is then fed back into the same overload, so the
 * String branch checks and parses it. Results end in finishInitConfig, which also switches
 * translation on or off from the parsed config. The blocking stream and file work runs on the
 * caller's coroutine dispatcher, since only the entry point suspends.
 */
package com.tortalix.mmcp.module.login.model

import com.google.gson.JsonParseException
import com.tortalix.libbase.base.lanuage.TranslateUtil
import com.tortalix.libbase.base.state.ErrorType
import com.tortalix.libbase.base.state.XResult
import com.tortalix.libmmcpapi.api.HttpConfig
import com.tortalix.libmmcpapi.api.bean.XBaseResponse
import com.tortalix.libmmcpapi.api.util.libMMCPApiIsDebug
import com.tortalix.libmmcpapi.api.util.xbaseGson
import com.tortalix.libmmcpapi.api.util.isBigData
import com.tortalix.libmmcpapi.api.util.isMemoryOutBigData
import com.tortalix.libmmcpapi.api.viewmodel.IViewModel
import com.tortalix.libmmcpcommon.bean.LoginConfig
import com.google.gson.JsonParser
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import kotlin.io.use
import kotlin.text.isBlank
import retrofit2.Response
import okhttp3.ResponseBody

/**
 * isInterceptor lets a non-zero reply code be offered to HttpConfig.failInterceptorCall first;
 * filePath chooses disk over memory for buffering a raw Response body.
 */
suspend fun IViewModel.requestInitConfig(
    isInterceptor: Boolean,
    filePath: File?,
    viewModel: LoginViewModel
) {
    val loginConfigState = try {
        viewModel.appRepository.getInitConfig()
    } catch (e: Exception) {
        if (isDebug) e.printStackTrace()
        // A thrown request error is posted as HttpError, and the catch yields null so the elvis
        // return below stops before the overload runs.
        finishInitConfig(
            viewModel = viewModel,
            state = ErrorType.HttpError().buildResult<LoginConfig>(exception = e)
        )
        null
    } ?: return
    requestInitConfig(loginConfigState, isInterceptor, filePath, viewModel)
}

// A raw reply read in full comes back here as its text, so it is parsed as the String reply.
private fun IViewModel.requestInitConfig(
    loginConfigState: Any,
    isInterceptor: Boolean,
    filePath: File?,
    viewModel: LoginViewModel
) {
    if (loginConfigState is String) {
        val state: XResult<LoginConfig> = when {
            // Order matters: a string that meets both size checks gets the ERROR result from
            // isMemoryOutBigData, never the big-data success below.
            loginConfigState.isBlank() -> ErrorType.BackFormatError.buildResult<LoginConfig>(
                exception = IllegalArgumentException("返回数据为空"),
                origin = loginConfigState
            )

            loginConfigState.isMemoryOutBigData() -> ErrorType.ERROR(msg = "数据过大无法解析").buildResult<LoginConfig>(
                exception = IllegalStateException("服务端返回数据过大！")
            )

            // A big reply is not parsed. It counts as SUCCESS with null data and extra
            // {"bigData":true}, and the raw text is kept in origin. finishInitConfig then sees
            // null data and turns translation off.
            loginConfigState.isBigData() -> ErrorType.SUCCESS.buildResult(
                data = null,
                origin = loginConfigState,
                extra = "{\"bigData\":true}"
            )

            else -> {
                // Reads the API library's debug flag into a local that shadows the view model's
                // isDebug for the rest of this branch.
                val isDebug = libMMCPApiIsDebug
                val (json, baseResponse) = try {
                    // Only the envelope fields are read here; data stays in json for a typed parse
                    // once code is known. Malformed text raises JsonParseException, and a
                    // top-level array or primitive makes asJsonObject throw IllegalStateException.
                    // A non-numeric code such as "abc" raises NumberFormatException. Each is
                    // mapped to BackFormatError below.
                    val json = JsonParser.parseString(loginConfigState).asJsonObject
                    // A missing or non-primitive code falls back to -1, which takes the error
                    // branch. For example, {"message":"x"} gives code -1 and, unless the
                    // interceptor supplies a result, a BackServiceError carrying "x".
                    val code = json.get("code")?.takeIf { it.isJsonPrimitive }?.asInt ?: -1
                    val message = json.get("message")?.takeIf { it.isJsonPrimitive }?.asString
                    val success = json.get("success")?.takeIf { it.isJsonPrimitive }?.asBoolean ?: false
                    val extra = json.get("extra")?.takeIf { it.isJsonPrimitive }?.asString
                    // XBaseResponse is built with null data; success is carried along, but only
                    // code decides the branch below.
                    json to XBaseResponse(message, code, null, success, extra)
                } catch (e: JsonParseException) {
                    if (isDebug) e.printStackTrace()
                    return@requestInitConfig finishInitConfig(
                        viewModel = viewModel,
                        state = ErrorType.BackFormatError.buildResult<LoginConfig>(
                            exception = e,
                            origin = loginConfigState
                        )
                    )
                } catch (e: IllegalStateException) {
                    if (isDebug) e.printStackTrace()
                    return@requestInitConfig finishInitConfig(
                        viewModel = viewModel,
                        state = ErrorType.BackFormatError.buildResult<LoginConfig>(
                            exception = IllegalArgumentException("返回数据不是JSON对象", e),
                            origin = loginConfigState
                        )
                    )
                } catch (e: NumberFormatException) {
                    if (isDebug) e.printStackTrace()
                    return@requestInitConfig finishInitConfig(
                        viewModel = viewModel,
                        state = ErrorType.BackFormatError.buildResult<LoginConfig>(
                            exception = e,
                            origin = loginConfigState
                        )
                    )
                }
                // Code 0 is the only success code; anything else, including the -1 fallback, goes
                // to the error branch.
                when (baseResponse.code) {
                    0 -> try {
                        // Gson returns null for an absent data element, so {"code":0} yields
                        // SUCCESS with null data rather than an error.
                        val data = xbaseGson.fromJson(json.get("data"), LoginConfig::class.java)
                        ErrorType.SUCCESS.buildResult(
                            data = data,
                            origin = loginConfigState,
                            extra = baseResponse.extra
                        )
                    } catch (e: JsonParseException) {
                        if (isDebug) e.printStackTrace()
                        ErrorType.ParseBackError.buildResult<LoginConfig>(
                            exception = e,
                            origin = loginConfigState,
                            extra = baseResponse.extra
                        )
                    } catch (e: IllegalStateException) {
                        // An IllegalStateException raised while binding data is wrapped, cause
                        // kept, in an IllegalArgumentException before being reported as
                        // ParseBackError.
                        if (isDebug) e.printStackTrace()
                        ErrorType.ParseBackError.buildResult<LoginConfig>(
                            exception = IllegalArgumentException("data结构解析失败", e),
                            origin = loginConfigState,
                            extra = baseResponse.extra
                        )
                    }

                    else -> {
                        //有拦截器就调用拦截器
                        val errorType: ErrorType? = if (isInterceptor) {
                            // If interception is off, failInterceptorCall is unset or it returns
                            // null, control falls through to the default BackServiceError.
                            HttpConfig.failInterceptorCall?.invoke(baseResponse)
                        } else null
                        if (errorType != null) {
                            return@requestInitConfig finishInitConfig(
                                viewModel = viewModel,
                                state = errorType.buildResult<LoginConfig>(
                                    origin = loginConfigState,
                                    extra = baseResponse.extra
                                )
                            )
                        }
                        // code 10000 always shows the generic message
                        val message = if (baseResponse.code != 10000) {
                            // A null server message falls back to the generic text.
                            baseResponse.message ?: "服务异常，请联系技术支持"
                        } else {
                            "服务异常，请联系技术支持"
                        }
                        // The error keeps the reply's own code, so service failures stay
                        // distinguishable by code.
                        ErrorType.BackServiceError(
                            code = baseResponse.code,
                            msg = message
                        ).buildResult<LoginConfig>(
                            origin = loginConfigState,
                            extra = baseResponse.extra
                        )
                    }
                }
            }
        }
        // Posts the single result chosen by the when above; the early returns inside it have
        // already posted their own.
        finishInitConfig(viewModel = viewModel, state = state)
    }
    else if (loginConfigState is Response<*>) when (loginConfigState.body()) {
        is ResponseBody? -> {
            try {
                // The matched pattern is ResponseBody?, so a null body also enters this branch and
                // is handled just below.
                val body = loginConfigState.body() as ResponseBody?
                if (body == null) {
                    return@requestInitConfig finishInitConfig(
                        viewModel = viewModel,
                        state = ErrorType.BackServiceError(
                            code = loginConfigState.code(),
                            msg = "响应体为空"
                        ).buildResult<LoginConfig>()
                    )
                }
                val reader: InputStream = body.byteStream()
                // Both copy paths reuse this 8192-byte buffer, so each read moves at most 8 KiB.
                val buffer = ByteArray(8192)
                val messageDef = "服务数据返回异常"
                if (filePath != null) {
                    // The result of mkdirs is not checked; if the directory cannot be made,
                    // FileOutputStream throws and the catch below posts BackFormatError.
                    filePath.parentFile?.mkdirs()
                    // FileOutputStream truncates any existing file, and this path has no size cap.
                    // Size checks apply only once the text is read back and passed to the String
                    // branch.
                    FileOutputStream(filePath).use { out ->
                        while (true) {
                            val read = reader.read(buffer)
                            if (read == -1) break
                            out.write(buffer, 0, read)
                        }
                    }
                    when (loginConfigState.isSuccessful) {
                        // The whole file is read back into memory as UTF-8 and passed to the
                        // String overload, which applies the blank and size checks before parsing.
                        true -> requestInitConfig(filePath.readText(Charsets.UTF_8), isInterceptor, filePath, viewModel)
                        else -> {
                            // Removes the copied body from disk before posting the HTTP status
                            // code and message.
                            filePath.delete()
                            val error = loginConfigState.message()
                            finishInitConfig(
                                viewModel = viewModel,
                                state = ErrorType.BackServiceError(
                                    code = loginConfigState.code(),
                                    msg = error.ifEmpty { messageDef }).buildResult<LoginConfig>()
                            )
                        }
                    }
                } else {
                    //内存不允许存放超过30M的数据
                    if (body.contentLength() > 30 * 1024 * 1024) {
                        // 30 * 1024 * 1024 is 31,457,280 bytes.
                        return@requestInitConfig finishInitConfig(
                            viewModel = viewModel,
                            state = ErrorType.ERROR().buildResult<LoginConfig>(
                                exception = IllegalStateException("字节流过大"),
                            )
                        )
                    }
                    // contentLength returns -1 when the length is unknown, which passes the
                    // pre-check above, so the loop enforces the same cap while reading.
                    val bas = ByteArrayOutputStream()
                    var length: Long = 0
                    while (true) {
                        val read = reader.read(buffer)
                        if (read == -1) break
                        // The cap is checked before writing, so exactly 31,457,280 bytes are
                        // accepted and one byte more stops the read. For example, after 3,840 full
                        // 8192-byte reads, length equals the cap and any further non-empty read
                        // fails.
                        if ((length + read) > 30 * 1024 * 1024) {
                            return@requestInitConfig finishInitConfig(
                                viewModel = viewModel,
                                state = ErrorType.ERROR().buildResult<LoginConfig>(
                                    exception = IllegalStateException("字节流过大")
                                )
                            )
                        }
                        length += read
                        bas.write(buffer, 0, read)
                    }
                    when (loginConfigState.isSuccessful) {
                        // Decoded as UTF-8 regardless of any charset the response declares.
                        true -> requestInitConfig(String(bas.toByteArray(), Charsets.UTF_8), isInterceptor, filePath, viewModel)
                        else -> finishInitConfig(
                            viewModel = viewModel,
                            state = ErrorType.BackServiceError(
                                code = loginConfigState.code(),
                                msg = loginConfigState.message().ifEmpty { messageDef }).buildResult<LoginConfig>()
                        )
                    }
                }
            } catch (e: Exception) {
                // Any exception in the try is reported as BackFormatError. That includes stream
                // errors and anything thrown while the String overload handles the copied text.
                if (isDebug) e.printStackTrace()
                finishInitConfig(
                    viewModel = viewModel,
                    state = ErrorType.BackFormatError.buildResult<LoginConfig>(exception = e)
                )
            } finally {
                (loginConfigState.body() as? ResponseBody)?.close()
            }
        }

        else -> finishInitConfig(
            viewModel = viewModel,
            state = ErrorType.ERROR().buildResult<LoginConfig>(
                exception = IllegalArgumentException("定义返回数据类型不支持")
            )
        )
    } else finishInitConfig(
        viewModel = viewModel,
        state = ErrorType.ERROR().buildResult<LoginConfig>(
            exception = IllegalArgumentException("定义返回数据类型不支持")
        )
    )
}

/**
 * Shared final step: a SUCCESS updates the language switch before the state is posted, so the
 * switch is already set when configState receives it.
 */
private fun finishInitConfig(
    viewModel: LoginViewModel,
    state: XResult<LoginConfig>
) {
    if (state is XResult.SUCCESS) {
        // data may be null for big-data or missing-data successes; then data?.i18nEnabled == true
        // is false and translation is turned off.
        val data = state.data as LoginConfig?
        TranslateUtil.setLanguageEnabled(data?.i18nEnabled == true)
    }
    // Failures reach this post without touching the language setting.
    viewModel.configState.post(state)
}
