package com.tortalix.mmcp.module.home.model

import androidx.lifecycle.viewModelScope
import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import com.google.gson.JsonPrimitive
import com.tortalix.libbase.base.state.ErrorType
import com.tortalix.libbase.base.state.UiState
import com.tortalix.libbase.base.util.nullTOEmpty
import com.tortalix.libbase.base.util.toJson
import com.tortalix.libmmcpapi.api.HttpConfig
import com.tortalix.libmmcpapi.api.bean.XBaseResponse
import com.tortalix.libmmcpapi.api.util.isBigData
import com.tortalix.libmmcpapi.api.util.isMemoryOutBigData
import com.tortalix.libmmcpapi.api.util.libMMCPApiIsDebug
import com.tortalix.libmmcpapi.api.util.xbaseGson
import com.tortalix.libmmcpapi.api.viewmodel.IViewModel
import com.tortalix.libmmcpcommon.bean.AppAddressBean
import com.tortalix.libmmcpcommon.repository.AppRepository
import json.parseJson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.ResponseBody
import java.io.ByteArrayOutputStream
import java.io.File
import retrofit2.Response
import kotlin.reflect.jvm.javaType
import kotlin.reflect.typeOf

/**
 * Loads the address list through the repository and publishes every outcome, success or a typed
 * error, on addressBeanState.
 */
class AddressModel(private val repository: AppRepository) :
    IViewModel() {

    val addressBeanState: UiState<AppAddressBean> =
        UiState()

    /**
     * Starts loading on the caller's thread, then does the request and parsing on the IO
     * dispatcher.
     */
    fun getAddressList(map: Map<String, String>? = null) {
        addressBeanState.startLoading()
        viewModelScope.launch(Dispatchers.IO) {
            // 未指定文件路径，响应体读入内存
            val filePath: File? = null
            val value = try {
                // A caller-supplied map is sent as it is. Otherwise the body carries only
                // groupOrgId, sent as an empty string when the work info or employee is missing.
                val post = map?.toJson() ?: mapOf("groupOrgId" to (repository.getWorkInfo()?.data?.employee?.groupOrgId ?: "")).toJson()
                repository.getAddressList(post)
            } catch (e: Exception) {
                // Any exception here, including one thrown while reading the work info, is posted
                // as an HttpError.
                if (isDebug) e.printStackTrace()
                addressBeanState.post(ErrorType.HttpError().buildResult(e = e))
                return@launch
            } ?: return@launch
            addressBeanState.post(
                when (value) {
                    is String -> {
                        when {
                            value.isBlank() -> ErrorType.BackFormatError.buildResult(
                                raw = value,
                                e = IllegalArgumentException("返回数据为空")
                            )

                            // The order matters: a blank body is rejected first, then a body too
                            // large to parse, and only then the big-data check. This keeps an
                            // oversized body from being handed on as raw big data.
                            value.isMemoryOutBigData() -> ErrorType.ERROR(errMsg = "数据过大无法解析").buildResult(
                                e = IllegalStateException("服务端返回数据过大！")
                            )

                            // Big data is not parsed here. The bean is null, the raw string is
                            // passed through, and the extra flag tells consumers to handle the raw
                            // text themselves.
                            value.isBigData() -> ErrorType.SUCCESS.buildResult(
                                null,
                                value,
                                extra = "{\"bigData\":true}"
                            )

                            else -> run {
                                //注释解析过程，debug模式方便验证数据格式否有误
                                val debug = libMMCPApiIsDebug
                                val jsExc: JsonObject
                                val resObj: XBaseResponse
                                try {
                                    // Gson's asJsonObject throws IllegalStateException when the
                                    // root is an array or a primitive. That case is caught below
                                    // and reported as "not a JSON object".
                                    jsExc = value.parseJson().asJsonObject
                                    resObj = XBaseResponse(
                                        (jsExc.get("message") as? JsonPrimitive)?.asString,
                                        (jsExc.get("code") as? JsonPrimitive)?.asInt
                                            ?: -1,
                                        null,
                                        (jsExc.get("success") as? JsonPrimitive)?.asBoolean
                                            ?: false,
                                        (jsExc.get("extra") as? JsonPrimitive)?.asString,
                                    )
                                } catch (e: JsonParseException) {
                                    if (debug) e.printStackTrace()
                                    return@run ErrorType.BackFormatError.buildResult(
                                        raw = value,
                                        e = e
                                    )
                                } catch (e: IllegalStateException) {
                                    if (debug) e.printStackTrace()
                                    return@run ErrorType.BackFormatError.buildResult(
                                        raw = value,
                                        e = IllegalArgumentException(
                                            "返回数据不是JSON对象",
                                            e
                                        )
                                    )
                                } catch (e: NumberFormatException) {
                                    if (debug) e.printStackTrace()
                                    return@run ErrorType.BackFormatError.buildResult(
                                        raw = value,
                                        e = e
                                    )
                                }
                                // Only code 0 counts as success. The success flag from the body is
                                // read but not used to decide the branch. A missing code becomes
                                // -1 and lands in the error branch.
                                when (resObj.code) {
                                    0 -> try {
                                        val data = jsExc.get("data")
                                        // 按目标类型解析data
                                        val beanClass: Class<*> = AppAddressBean::class.java
                                        val bean: AppAddressBean? = when (beanClass) {
                                            String::class.java -> when (data) {
                                                null -> null
                                                is JsonPrimitive -> data.asString as AppAddressBean
                                                else -> data.toString() as AppAddressBean
                                            }

                                            List::class.java -> xbaseGson.fromJson<AppAddressBean>(
                                                data,
                                                typeOf<AppAddressBean>().javaType
                                            ) as AppAddressBean

                                            else -> xbaseGson.fromJson(data, AppAddressBean::class.java)
                                        }
                                        // The bean may be null when the body has no data field.
                                        // This is still posted as success, together with the raw
                                        // text and extra.
                                        ErrorType.SUCCESS.buildResult(
                                            bean,
                                            value,
                                            extra = resObj.extra
                                        )
                                    } catch (e: JsonParseException) {
                                        if (debug) e.printStackTrace()
                                        ErrorType.ParseBackError.buildResult(
                                            raw = value,
                                            e = e,
                                            extra = resObj.extra
                                        )
                                    } catch (e: IllegalStateException) {
                                        // An IllegalStateException while mapping data means the
                                        // JSON shape does not fit the bean. It is wrapped so the
                                        // message names the data structure.
                                        if (debug) e.printStackTrace()
                                        ErrorType.ParseBackError.buildResult(
                                            raw = value,
                                            e = IllegalArgumentException("data结构解析失败", e),
                                            extra = resObj.extra
                                        )
                                    }

                                    else -> {
                                        // The configured interceptor gets the first chance to map
                                        // a failure. If it is unset or returns null, a
                                        // BackServiceError is built instead.
                                        HttpConfig.failInterceptorCall?.invoke(resObj)
                                            ?.buildResult(raw = value, extra = resObj.extra)
                                            ?: ErrorType.BackServiceError(
                                                errCode = resObj.code,
                                                errMsg = when (resObj.code) {
                                                    // Code 10000 always shows this fixed text, even when
                                                    // the server sent its own message.
                                                    10000 -> "服务异常，请联系技术支持"
                                                    else -> resObj.message ?: "服务异常，请联系技术支持"
                                                },
                                            ).buildResult(raw = value, extra = resObj.extra)
                                    }
                                }
                            }
                        }
                    }

                    is Response<*> -> {
                        val theBackRes = value.raw()
                        when (val lastBody = value.body()) {
                            is ResponseBody -> try {
                                val body: ResponseBody? = lastBody
                                // This path posts its own result and then returns from the launch,
                                // so the outer post only receives the value built in the catch
                                // below. Each path therefore posts exactly once.
                                addressBeanState.post(
                                    if (body == null) {
                                        ErrorType.BackServiceError(
                                            errCode = theBackRes.code,
                                            errMsg = "响应体为空"
                                        ).buildResult()
                                    } else {
                                        //根据是否指定文件路径以文件形式获取
                                        filePath?.let { fileSave ->
                                            fileSave.parentFile?.mkdirs()
                                            fileSave.outputStream().use {
                                                lastBody.byteStream().copyTo(it)
                                            }
                                            when {
                                                theBackRes.isSuccessful -> {
                                                    ErrorType.SUCCESS.buildResult(fileSave)
                                                }

                                                else -> {
                                                    fileSave.delete()
                                                    val errMsg = theBackRes.message.takeIf {
                                                        it.isNotEmpty()
                                                    } ?: "服务数据返回异常"
                                                    ErrorType.BackServiceError(
                                                        errCode = theBackRes.code,
                                                        errMsg = errMsg
                                                    ).buildResult()
                                                }
                                            }
                                        } ?: when {
                                            // 31457280 is 30 × 1024 × 1024 bytes. OkHttp reports
                                            // an unknown length as -1, which passes this check, so
                                            // the read loop below enforces the same limit.
                                            lastBody.contentLength() > 31457280L -> {
                                                ErrorType.ERROR().buildResult(
                                                    e = IllegalStateException("字节流过大"),
                                                )
                                            }

                                            else -> {
                                                // This limit must stay equal to the one checked
                                                // against contentLength above.
                                                val byteLimit = 31457280L
                                                val chunkSize = 8 * 1024
                                                var readBytes = 0L
                                                val bis = lastBody.byteStream()
                                                val buff = ByteArray(chunkSize)
                                                val bos = ByteArrayOutputStream()
                                                var byteOver = false
                                                while (true) {
                                                    val readSize = bis.read(buff)
                                                    if (readSize == -1) break
                                                    readBytes += readSize
                                                    // The limit is tested before writing, so the buffer
                                                    // never holds more than byteLimit bytes. Reading
                                                    // stops at the first chunk that crosses it. With 8
                                                    // KiB chunks, that is at most 3840 full chunks.
                                                    if (readBytes > byteLimit) {
                                                        byteOver = true
                                                        break
                                                    }
                                                    bos.write(buff, 0, readSize)
                                                }
                                                when {
                                                    byteOver -> {
                                                        ErrorType.ERROR().buildResult(
                                                            e = IllegalStateException("字节流过大"),
                                                        )
                                                    }

                                                    else -> {
                                                        // 服务端404警告，服务端错误，..., 正常response返回body字节流
                                                        when {
                                                            // isSuccessful covers codes 200 to 299 only. On
                                                            // success the raw bytes are posted, not a parsed
                                                            // AppAddressBean.
                                                            theBackRes.isSuccessful -> ErrorType.SUCCESS.buildResult(
                                                                bos.toByteArray(),
                                                            )
                                                            // 普通返回错误信息, ...
                                                            else -> {
                                                                // The status message can be empty, for example over
                                                                // HTTP/2, which carries no reason phrase, so a fixed
                                                                // message is used then.
                                                                val errMsg = theBackRes.message.takeIf {
                                                                    it.isNotEmpty()
                                                                } ?: "服务数据返回异常"
                                                                ErrorType.BackServiceError(
                                                                    errCode = theBackRes.code,
                                                                    errMsg = errMsg
                                                                ).buildResult()
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                )
                                return@launch
                            } catch (e: Exception) {
                                // Exceptions while streaming the body fall through to this format
                                // error, which the outer post then publishes.
                                if (isDebug) e.printStackTrace()
                                ErrorType.BackFormatError.buildResult(e = e)
                            }

                            else -> ErrorType.ERROR().buildResult(
                                e = IllegalArgumentException("定义返回数据类型不支持")
                            )
                        }
                    }

                    else -> ErrorType.ERROR().buildResult(
                        e = IllegalArgumentException("定义返回数据类型不支持")
                    )
                }
            )
        }
    }

    /**
     * Returns an empty string when the work info, employee or groupOrgId is missing, never null.
     */
    fun getOrgId(): String {
        return repository.getWorkInfo()?.data?.employee?.groupOrgId.nullTOEmpty()
    }
}
