/*
 * Switches the current campus: invoke sends regionOrgId as a JSON string to
 * commonViewModel.repository.switchCampus, turns whatever comes back into an XResult, and
 * publishes it through commonViewModel.switchCampusState. A single-pass do-while labelled
 * responseStatement lets each branch leave with break once it has handled its outcome. A thrown
 * call, a String reply and a retrofit Response take separate paths: strings are checked for blank,
 * oversized and large content before being parsed as a JSON envelope, while a Response body is
 * copied into memory or into filePath. On success the result is stored with repository.setWorkInfo
 * and the posted message is the orgName of the region entry whose orgId equals orgId, or an empty
 * string; on failure the result's msg is posted.
 */
package com.tortalix.libmmcpcommon.model

import com.google.gson.JsonParser
import com.google.gson.JsonObject
import com.google.gson.s_2
import com.google.gson.JsonSyntaxException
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
import kotlin.reflect.jvm.javaType
import kotlin.reflect.typeOf
import okhttp3.ResponseBody
import retrofit2.Response

/**
 * Built with everything one campus switch needs; the init block only copies the constructor values
 * into private fields and performs no checks.
 */
class SwitchCampusRequest(
    viewModel: IViewModel,
    isInterceptor: Boolean,
    filePath: File?,
    commonViewModel: CommonViewModel,
    regionOrgId: String,
    otherViewModel: CommonViewModel,
    orgId: String
) {

    /**
     * Read only for its isDebug() flag, which decides whether exceptions from the call itself or
     * from reading a Response body are printed.
     */
    private val viewModel: IViewModel

    /**
     * When true and the server code is not 0, HttpConfig.failInterceptorCall is given the parsed
     * envelope first and may supply the error used instead of the default BackServiceError.
     */
    private val isInterceptor: Boolean

    /**
     * Null keeps a Response body in memory; otherwise the body is streamed into this file, the
     * File itself becomes the success data, and the file is deleted again when response.c() is
     * false.
     */
    private val filePath: File?

    private val commonViewModel: CommonViewModel

    /**
     * The only value sent to the server, as the single key of the JSON request body.
     */
    private val regionOrgId: String

    /**
     * Never sent; used only afterwards to pick the orgName shown in the success message.
     */
    private val orgId: String

    init {
        this.viewModel = viewModel
        this.isInterceptor = isInterceptor
        this.filePath = filePath
        this.commonViewModel = commonViewModel
        this.regionOrgId = regionOrgId
        this.orgId = orgId
    }

    /**
     * Suspends only while switchCampus runs and returns nothing, so callers see the outcome only
     * through switchCampusState and, on success, the repository's stored work info.
     */
    suspend operator fun invoke() {
        // Typed Any? because the call's result is sorted at runtime into String, Response or
        // another type; null means the call threw.
        var response: Any?

        responseStatement@ do {
            try {
                // The body is built by toJson from a one-entry map, so regionOrgId is the only
                // field the server receives.
                response = commonViewModel.repository.switchCampus(
                    toJson(
                        mapOf(
                            "regionOrgId" to regionOrgId
                        )
                    )
                )
            } catch (e: Exception) {
                if (viewModel.isDebug()) {
                    e.printStackTrace()
                }
                response = null
                // The thrown exception becomes the cause of an HttpError result; the SUCCESS and
                // FAIL handling matches every other branch so this path publishes the same way.
                val pair = ErrorType.HttpError().buildResult(null, null, e)
                if (pair is XResult.SUCCESS) {
                    commonViewModel.repository.setWorkInfo(pair)
                    val message = (pair.data as WorkInfo?)?.let {
                        it.regionOrgList?.first {
                                regionOrg -> regionOrg.orgId == orgId
                        }?.orgName ?: ""
                    } ?: ""
                    commonViewModel.switchCampusState.postSuccess(message)
                } else if (pair is XResult.FAIL) {
                    commonViewModel.switchCampusState.postFail(pair.msg)
                }
            }

            // A null here only follows the catch above, which has already published its result, so
            // the request simply ends.
            val tmpResponse = response ?: break

            var text: String?
            if (tmpResponse is String) {
                text = tmpResponse
                // Catches both an empty reply and one made only of whitespace before any size
                // check or parsing is tried.
                if (text.isNullOrBlank()) {
                    val pair = ErrorType.BackFormatError.buildResult(null, text, IllegalArgumentException("返回数据为空"))
                    if (pair is XResult.SUCCESS) {
                        commonViewModel.repository.setWorkInfo(pair)
                        val message = (pair.data as WorkInfo?)?.let {
                            it.regionOrgList?.first {
                                    regionOrg -> regionOrg.orgId == orgId
                            }?.orgName ?: ""
                        } ?: ""
                        commonViewModel.switchCampusState.postSuccess(message)
                    } else if (pair is XResult.FAIL) {
                        commonViewModel.switchCampusState.postFail(pair.msg)
                    }
                    break
                } else if (isMemoryOutBigData(text)) {
                    val pair = ErrorType.ERROR(msg = "数据过大无法解析").buildResult(
                        null,
                        null,
                        IllegalStateException("服务端返回数据过大！")
                    )
                    if (pair is XResult.SUCCESS) {
                        commonViewModel.repository.setWorkInfo(pair)
                        val message = (pair.data as WorkInfo?)?.let {
                            it.regionOrgList?.first {
                                    regionOrg -> regionOrg.orgId == orgId
                            }?.orgName ?: ""
                        } ?: ""
                        commonViewModel.switchCampusState.postSuccess(message)
                    } else if (pair is XResult.FAIL) {
                        commonViewModel.switchCampusState.postFail(pair.msg)
                    }
                    break
                } else if (isBigData(text)) {
                    // Large text is not parsed at all: the raw text is passed along with no data
                    // and a fixed extra object of {"bigData":true}.
                    val pair =
                        ErrorType.SUCCESS.buildResult(null, text, null, "{\"bigData\":true}")
                    if (pair is XResult.SUCCESS) {
                        commonViewModel.repository.setWorkInfo(pair)
                        val message = (pair.data as WorkInfo?)?.let {
                            it.regionOrgList?.first {
                                    regionOrg -> regionOrg.orgId == orgId
                            }?.orgName ?: ""
                        } ?: ""
                        commonViewModel.switchCampusState.postSuccess(message)
                    } else if (pair is XResult.FAIL) {
                        commonViewModel.switchCampusState.postFail(pair.msg)
                    }
                    break
                } else {
                    // Here the debug flag comes from libMMCPApiIsDebug, not from viewModel, so the
                    // two printing decisions can differ.
                    val isDebug = libMMCPApiIsDebug
                    var resultData: Any? = null

                    // Declared lateinit because it is assigned inside the try; every catch below
                    // breaks, so it is only read after a successful parse.
                    lateinit var jsonObject: JsonObject
                    // Each envelope field falls back to a default when the call on json returns
                    // null or the takeIf test fails: code -1, success false, message and extra
                    // null; for example {"code":0} yields code 0, success false and no message.
                    val responseBase = try {
                        jsonObject = JsonParser.parseString(text).g()
                        jsonObject.let { json: JsonObject ->
                            val tmpCode = json.q("code")?.takeIf {
                                it.l()
                            }?.e() ?: -1
                            val tmpMessage = json.q("message")?.let {
                                it.takeIf { element ->
                                    element.l()
                                }?.k()
                            }
                            val tmpSuccess = json.q("success")?.let {
                                it.takeIf { element ->
                                    element.l()
                                }?.a()
                            } ?: false
                            val tmpExtra = json.q("extra")?.let {
                                it.takeIf { element ->
                                    element.l()
                                }?.k()
                            }
                            // The data slot is left null here; the data element is read again from
                            // jsonObject only once the code is known to be 0.
                            XBaseResponse(tmpMessage, tmpCode, null, tmpSuccess, tmpExtra)
                        }
                    } catch (e: JsonSyntaxException) {
                        if (isDebug) {
                            e.printStackTrace()
                        }
                        val pair = ErrorType.BackFormatError.buildResult(
                            null, text,
                            e
                        )
                        if (pair is XResult.SUCCESS) {
                            commonViewModel.repository.setWorkInfo(pair)
                            val message = (pair.data as WorkInfo?)?.let {
                                it.regionOrgList?.first {
                                        regionOrg -> regionOrg.orgId == orgId
                                }?.orgName ?: ""
                            } ?: ""
                            commonViewModel.switchCampusState.postSuccess(message)
                        } else if (pair is XResult.FAIL) {
                            commonViewModel.switchCampusState.postFail(pair.msg)
                        }
                        break
                    } catch (e: IllegalStateException) {
                        if (isDebug) {
                            e.printStackTrace()
                        }
                        val pair = ErrorType.BackFormatError.buildResult(
                            null, text,
                            IllegalArgumentException("返回数据不是JSON对象", e)
                        )
                        if (pair is XResult.SUCCESS) {
                            commonViewModel.repository.setWorkInfo(pair)
                            val message = (pair.data as WorkInfo?)?.let {
                                it.regionOrgList?.first {
                                        regionOrg -> regionOrg.orgId == orgId
                                }?.orgName ?: ""
                            } ?: ""
                            commonViewModel.switchCampusState.postSuccess(message)
                        } else if (pair is XResult.FAIL) {
                            commonViewModel.switchCampusState.postFail(pair.msg)
                        }
                        break
                    } catch (e: NumberFormatException) {
                        if (isDebug) {
                            e.printStackTrace()
                        }
                        val pair = ErrorType.BackFormatError.buildResult(
                            null, text,
                            e
                        )
                        if (pair is XResult.SUCCESS) {
                            commonViewModel.repository.setWorkInfo(pair)
                            val message = (pair.data as WorkInfo?)?.let {
                                it.regionOrgList?.first {
                                        regionOrg -> regionOrg.orgId == orgId
                                }?.orgName ?: ""
                            } ?: ""
                            commonViewModel.switchCampusState.postSuccess(message)
                        } else if (pair is XResult.FAIL) {
                            commonViewModel.switchCampusState.postFail(pair.msg)
                        }
                        break
                    }

                    // Only code 0 leads to reading data; the success flag plays no part, so
                    // {"code":0,"success":false} is still treated as a success reply.
                    val pair = if (responseBase.code == 0) {
                        try {
                            val data = jsonObject.q("data")
                            resultData = if (WorkInfo::class.java == String::class.java) {
                                when (data) {
                                    null -> null
                                    is s_2 -> data.k() as WorkInfo
                                    else -> data.toString() as WorkInfo
                                }
                            } else {
                                if (WorkInfo::class.java == List::class.java) {
                                    xbaseGson.d(data,
                                        typeOf<WorkInfo>().javaType) as WorkInfo
                                } else {
                                    xbaseGson.c(data,
                                        WorkInfo::class.java)
                                }
                            }
                            // The converted data, the raw text and the envelope's extra all go
                            // into the success result that is stored and published below.
                            ErrorType.SUCCESS.buildResult(
                                resultData, text, null,
                                responseBase.extra
                            )
                        } catch (e: JsonSyntaxException) {
                            if (isDebug) {
                                e.printStackTrace()
                            }
                            ErrorType.ParseBackError.buildResult(
                                null, text, e,
                                responseBase.extra
                            )
                        } catch (e: IllegalStateException) {
                            if (isDebug) {
                                e.printStackTrace()
                            }
                            ErrorType.ParseBackError.buildResult(
                                null, text,
                                IllegalArgumentException("data结构解析失败", e), responseBase.extra
                            )
                        }
                    } else {
                        // Code 10000 always reports the generic message instead of the server's one
                        if (isInterceptor) {
                            // The hook may be absent, in which case the safe call yields null; a
                            // null message, whether the hook is absent or returned nothing, falls
                            // back to the same BackServiceError built in the branch without the
                            // hook.
                            val message = HttpConfig.failInterceptorCall?.invoke(responseBase)
                            if (message == null) {
                                ErrorType.BackServiceError(responseBase.code,
                                    responseBase.message?.takeIf { responseBase.code != 10000 } ?: "服务异常，请联系技术支持")
                                    .buildResult(null, text, null, responseBase.extra)
                            } else {
                                message.buildResult(null, text, null, responseBase.extra)
                            }
                        } else {
                            // For example code 401 with message "denied" gives
                            // BackServiceError(401, "denied"), while a missing message gives the
                            // fixed service-error text for any code.
                            ErrorType.BackServiceError(responseBase.code,
                                responseBase.message?.takeIf { responseBase.code != 10000 } ?: "服务异常，请联系技术支持")
                                .buildResult(null, text, null, responseBase.extra)
                        }
                    }

                    // For a regionOrgList of [{orgId "A", orgName "North"}] and orgId "A" the
                    // posted message is "North"; null data, a null list or no matching entry give
                    // "".
                    if (pair is XResult.SUCCESS) {
                        commonViewModel.repository.setWorkInfo(pair)
                        val message = (pair.data as WorkInfo?)?.let {
                            it.regionOrgList?.firstOrNull {
                                    regionOrg -> regionOrg.orgId == orgId
                            }?.orgName ?: ""
                        } ?: ""
                        commonViewModel.switchCampusState.postSuccess(message)
                    } else if (pair is XResult.FAIL) {
                        commonViewModel.switchCampusState.postFail(pair.msg)
                    }
                    break
                }
            } else if (tmpResponse is Response<*>) {
                // Shadows the outer response var inside this branch.
                val response = tmpResponse
                val body = response.a()

                // Any other body type is reported below as an unsupported return type.
                if (body is ResponseBody) {
                    var pair: XResult<*>
                    try {
                        val it = body
                        if (it == null) {
                            pair = ErrorType.BackServiceError(
                                response.b(),
                                "响应体为空"
                            ).buildResult()
                            if (pair is XResult.SUCCESS) {
                                commonViewModel.repository.setWorkInfo(pair)
                                val message = (pair.data as WorkInfo?)?.let {
                                    it.regionOrgList?.first {
                                            regionOrg -> regionOrg.orgId == orgId
                                    }?.orgName ?: ""
                                } ?: ""
                                commonViewModel.switchCampusState.postSuccess(message)
                            } else if (pair is XResult.FAIL) {
                                commonViewModel.switchCampusState.postFail(pair.msg)
                            }
                            break

                        }

                        val byteStream = it.byteStream()
                        // Bodies are copied in 8 KiB chunks through one reused buffer.
                        val bufferSize = 8 * 1024
                        val buffer = ByteArray(bufferSize)
                        val errMsg = "服务数据返回异常"
                        if (filePath == null) {
                            // The limit is 30 * 1024 * 1024 = 31,457,280 bytes; OkHttp reports -1
                            // for an unknown length, so such bodies pass here and rely on the
                            // running count below.
                            if (it.contentLength() > 30 * 1024 * 1024L) {
                                val pair2 = ErrorType.ERROR().buildResult(
                                    null, null,
                                    IllegalStateException("字节流过大")
                                )
                                if (pair2 is XResult.SUCCESS) {
                                    commonViewModel.repository.setWorkInfo(pair2)
                                    val message = (pair2.data as WorkInfo?)?.let {
                                        it.regionOrgList?.first {
                                                regionOrg -> regionOrg.orgId == orgId
                                        }?.orgName ?: ""
                                    } ?: ""
                                    commonViewModel.switchCampusState.postSuccess(message)
                                } else if (pair2 is XResult.FAIL) {
                                    commonViewModel.switchCampusState.postFail(pair2.msg)
                                }
                                // Breaking inside the try still runs the finally block, so the
                                // body is closed on this exit too.
                                break
                            }
                            val os = ByteArrayOutputStream()
                            // The running byte count is checked after each read and before the
                            // write, so the in-memory copy never grows past the limit; with full
                            // 8192-byte reads, 3840 chunks reach exactly 31,457,280 bytes and the
                            // 3841st chunk trips the check.
                            var overSize = 0L
                            while (true) {
                                val len = byteStream.read(buffer)
                                if (len == -1) {
                                    break
                                }
                                overSize += len
                                if (overSize > 30 * 1024 * 1024L) {
                                    val pair2 = ErrorType.ERROR().buildResult(
                                        null, null,
                                        IllegalStateException("字节流过大")
                                    )
                                    if (pair2 is XResult.SUCCESS) {
                                        commonViewModel.repository.setWorkInfo(pair2)
                                        val message = (pair2.data as WorkInfo?)?.let {
                                            it.regionOrgList?.first {
                                                    regionOrg -> regionOrg.orgId == orgId
                                            }?.orgName ?: ""
                                        } ?: ""
                                        commonViewModel.switchCampusState.postSuccess(message)
                                    } else if (pair2 is XResult.FAIL) {
                                        commonViewModel.switchCampusState.postFail(pair2.msg)
                                    }
                                    // Leaves both the read loop and the outer block; the finally
                                    // below still closes the body.
                                    break@responseStatement
                                }
                                os.write(buffer, 0, len)
                            }
                            // When response.c() is true the buffered bytes become the success
                            // data; otherwise a BackServiceError is built from response.b() and
                            // response.d(), using errMsg when d() is empty.
                            pair = if (response.c()) {
                                ErrorType.SUCCESS.buildResult(os.toByteArray())
                            } else {
                                ErrorType.BackServiceError(
                                    response.b(),
                                    response.d().ifEmpty {
                                        errMsg
                                    }).buildResult()
                            }
                        } else {
                            // Parent directories are created first; unlike the in-memory path, no
                            // 30 MiB limit applies when writing to the file.
                            filePath.parentFile?.mkdirs()
                            // use closes the file stream even when a read or write throws; such an
                            // exception goes to the catch below.
                            FileOutputStream(filePath).use {
                                while (true) {
                                    val len = byteStream.read(buffer)
                                    if (len == -1) {
                                        break
                                    }
                                    it.write(buffer, 0, len)
                                }
                            }
                            pair = if (response.c()) {
                                ErrorType.SUCCESS.buildResult(filePath)
                            } else {
                                // The written file is removed before the error is built, so a
                                // failed response leaves no file behind.
                                filePath.delete()
                                ErrorType.BackServiceError(
                                    response.b(),
                                    response.d().ifEmpty {
                                        errMsg
                                    }).buildResult()
                            }
                        }
                        // Here the success data is a ByteArray or a File, so the as? cast yields
                        // null and the posted message is "", although setWorkInfo still receives
                        // the whole result.
                        if (pair is XResult.SUCCESS) {
                            commonViewModel.repository.setWorkInfo(pair)
                            val message = (pair.data as? WorkInfo)?.let {
                                it.regionOrgList?.firstOrNull {
                                        regionOrg -> regionOrg.orgId == orgId
                                }?.orgName ?: ""
                            } ?: ""
                            commonViewModel.switchCampusState.postSuccess(message)
                        } else if (pair is XResult.FAIL) {
                            commonViewModel.switchCampusState.postFail(pair.msg)
                        }
                    } catch (e: Exception) {
                        if (viewModel.isDebug()) {
                            e.printStackTrace()
                        }
                        pair = ErrorType.BackFormatError.buildResult(
                            null, null, e
                        )
                        if (pair is XResult.SUCCESS) {
                            commonViewModel.repository.setWorkInfo(pair)
                            val message = (pair.data as WorkInfo?)?.let {
                                it.regionOrgList?.first {
                                        regionOrg -> regionOrg.orgId == orgId
                                }?.orgName ?: ""
                            } ?: ""
                            commonViewModel.switchCampusState.postSuccess(message)
                        } else if (pair is XResult.FAIL) {
                            commonViewModel.switchCampusState.postFail(pair.msg)
                        }
                    } finally {
                        // Runs on every exit from the try, including each break, so the body is
                        // always closed once this branch is entered.
                        body.close()
                    }
                    break
                } else {
                    // Reached when the Response's body is not a ResponseBody; reported as an
                    // unsupported return type.
                    val pair = ErrorType.ERROR().buildResult(
                        null, null,
                        IllegalArgumentException("定义返回数据类型不支持")
                    )
                    if (pair is XResult.SUCCESS) {
                        commonViewModel.repository.setWorkInfo(pair)
                        val message = (pair.data as WorkInfo?)?.let {
                            it.regionOrgList?.first {
                                    regionOrg -> regionOrg.orgId == orgId
                            }?.orgName ?: ""
                        } ?: ""
                        commonViewModel.switchCampusState.postSuccess(message)
                    } else if (pair is XResult.FAIL) {
                        commonViewModel.switchCampusState.postFail(pair.msg)
                    }
                    break
                }
            } else {
                // Reached when switchCampus returns something other than a String or a Response;
                // it gets the same unsupported-type error as above.
                val pair = ErrorType.ERROR().buildResult(
                    null, null,
                    IllegalArgumentException("定义返回数据类型不支持")
                )
                if (pair is XResult.SUCCESS) {
                    commonViewModel.repository.setWorkInfo(pair)
                    val message = (pair.data as WorkInfo?)?.let {
                        it.regionOrgList?.first {
                                regionOrg -> regionOrg.orgId == orgId
                        }?.orgName ?: ""
                    } ?: ""
                    commonViewModel.switchCampusState.postSuccess(message)
                } else if (pair is XResult.FAIL) {
                    commonViewModel.switchCampusState.postFail(pair.msg)
                }
                break
            }
        } while (false)
    }
}
