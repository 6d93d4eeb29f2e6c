/*
 * Fetches the employee's app list as a throttled request and publishes the outcome to the view
 * model's app list state. The entry function builds request fields from cached work info and calls
 * the repository. It then routes the reply by its runtime type: a String is parsed as a JSON
 * envelope, and a Retrofit Response with a ResponseBody is buffered in memory or written to a
 * file. Each branch hands an XResult to finishRequest, which posts a failure, or merges cloud and
 * fetched app groups into one posted list. It then unlocks the ThrottleLock after the configured
 * success or failure delay.
 */
package com.tortalix.mmcp.module.home.model

import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonSyntaxException
import com.tortalix.libbase.base.log.XLog
import com.tortalix.libbase.base.state.ErrorType
import com.tortalix.libbase.base.state.XResult
import com.tortalix.libbase.base.util.SharePreferenceUtil
import com.tortalix.libmmcpapi.api.HttpConfig
import com.tortalix.libmmcpapi.api.bean.XBaseResponse
import com.tortalix.libmmcpapi.api.util.isBigData
import com.tortalix.libmmcpapi.api.util.isMemoryOutBigData
import com.tortalix.libmmcpapi.api.util.libMMCPApiIsDebug
import com.tortalix.libmmcpapi.api.util.xbaseGson
import com.tortalix.libmmcpapi.api.viewmodel.IViewModel
import com.tortalix.libmmcpapi.api.viewmodel.ThrottleLock
import com.tortalix.libmmcpcommon.bean.App
import com.tortalix.libmmcpcommon.bean.AppListBean
import com.tortalix.libmmcpcommon.bean.CloudApp
import com.tortalix.libmmcpcommon.repository.AppRepository
import com.google.gson.JsonParser
import kotlinx.coroutines.launch
import okhttp3.ResponseBody
import retrofit2.Response
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream

private const val SERVER_DEFAULT_MESSAGE = "服务异常，请联系技术支持"

private const val STREAM_DEFAULT_MESSAGE = "服务数据返回异常"
/**
 * Cap on the bytes buffered in memory when no target file is given: 30 × 1024 × 1024 = 31,457,280.
 */
private const val MAX_BYTES = 30L * 1024 * 1024  // 30MB

/**
 * Every path that returns must end in finishRequest, because that is the only place the throttle
 * lock is released. A null response is reported as a format error and also releases it.
 */
suspend fun MainViewModel.refreshWorkPlatDataThrottled(
    coroutineScopeSelf:IViewModel,
    viewModelOwner:IViewModel,
    isInterceptor:Boolean,
    filePath:File?,
    lock: ThrottleLock
) {
    val json = try {
        val workInfo = AppRepository.getWorkInfo()?.data
        // Takes the last region whose orgId equals the working region id. If none matches or work
        // info is missing, region is null and both hospital fields go out as null.
        val region = workInfo?.regionOrgList?.findLast { region -> region.orgId == workInfo?.workingRegionOrgId }
        val v=workInfo?.employee
        val reqMap =
            mapOf("empNo" to v?.empNo, "empName" to v?.empNo,
                "phone" to v?.empMobileNo, "hospitalId" to region?.parentOrgNo,
                "branchHospitalId" to region?.orgNo
            )
        // The field map is sent as one JSON string; the call's return type is loose, so its
        // runtime kind is checked below.
        repository.getAppList(   Gson().toJson(reqMap))
    } catch (e: Exception) {
        if (coroutineScopeSelf.isDebug) e.printStackTrace()
        // A thrown call must still release the lock, so it finishes with an HTTP error and stops
        // here.
        finishRequest(ErrorType.HttpError().buildResult(error = e), viewModelOwner, lock)
        return
    }
    val result = when (json) {
        is String -> parseStringResponse(json, isInterceptor)
        is Response<*> ->{
            // A null body is routed together with ResponseBody bodies, and handleHttpResponse
            // reports it as a service error carrying the response code.
            when(json.body()) {
                null, is ResponseBody -> {
                    handleHttpResponse(
                        json, (json.body() as ResponseBody?),
                        coroutineScopeSelf, viewModelOwner, filePath,
                        lock
                    )
                    // handleHttpResponse has already called finishRequest, so null makes the code
                    // below skip a second finish.
                    null
                }
                else-> ErrorType.ERROR().buildResult(
                    error = IllegalArgumentException("定义返回数据类型不支持")
                )
            }
        }
        null -> ErrorType.BackFormatError.buildResult(
            error = IllegalArgumentException("返回数据为空")
        )
        else -> ErrorType.ERROR().buildResult(
            error = IllegalArgumentException("定义返回数据类型不支持")
        )
    }
    if (result == null) {
        return
    }
    finishRequest(result, viewModelOwner, lock)
}

private fun MainViewModel.parseStringResponse(
    json: String,
    isInterceptor: Boolean
): XResult<*> {
    // Checks run in this order: blank text, text too large for memory, large text, then the JSON
    // envelope. Both size checks run before parsing, so oversized text never reaches the parser.
    if (json.isBlank()) return ErrorType.BackFormatError.buildResult(
        debugBack = json,
        error = IllegalArgumentException("返回数据为空")
    )
    if (json.isMemoryOutBigData()) return ErrorType.ERROR(msg = "数据过大无法解析").buildResult(
        error = IllegalStateException("服务端返回数据过大！")
    )
    // Large text is returned unparsed: data is null, the raw json is kept, and extra marks it as
    // big data.
    if (json.isBigData()) return ErrorType.SUCCESS.buildResult(
        null, json,
        extra = "{\"bigData\":true}"
    )
    val isDebug = libMMCPApiIsDebug
    val bean: JsonObject = try {
        // asJsonObject throws IllegalStateException when the top-level value is an array or
        // primitive; that case is wrapped with its own message below.
        JsonParser.parseString(json).asJsonObject
    } catch (e: JsonSyntaxException) {
        if (isDebug) e.printStackTrace()
        return ErrorType.BackFormatError.buildResult(debugBack = json, error = e)
    } catch (e: IllegalStateException) {
        if (isDebug) e.printStackTrace()
        return ErrorType.BackFormatError.buildResult(
            debugBack = json,
            error = IllegalArgumentException("返回数据不是JSON对象", e)
        )
    } catch (e: NumberFormatException) {
        if (isDebug) e.printStackTrace()
        return ErrorType.BackFormatError.buildResult(debugBack = json, error = e)
    }
    val baseJson: XBaseResponse = try {
        // Each envelope field is read only when it is a primitive. Absent or nested values fall
        // back to code -1, success false, and a null message and extra. A string code such as "7"
        // becomes 7, while "x" throws NumberFormatException and is reported as a format error.
        XBaseResponse(
            bean.get("message")
                ?.takeIf { it.isJsonPrimitive }?.asString,
            bean.get("code")
                ?.takeIf { it.isJsonPrimitive }?.asInt ?: -1,
            null,
            bean.get("success")
                ?.takeIf { it.isJsonPrimitive }?.asBoolean ?: false,
            bean.get("extra")
                ?.takeIf { it.isJsonPrimitive }?.asString
        )
    } catch (e: JsonSyntaxException) {
        if (isDebug) e.printStackTrace()
        return ErrorType.BackFormatError.buildResult(debugBack = json, error = e)
    } catch (e: IllegalStateException) {
        if (isDebug) e.printStackTrace()
        return ErrorType.BackFormatError.buildResult(
            debugBack = json,
            error = IllegalArgumentException("返回数据不是JSON对象", e)
        )
    } catch (e: NumberFormatException) {
        if (isDebug) e.printStackTrace()
        return ErrorType.BackFormatError.buildResult(debugBack = json, error = e)
    }
    // Only code 0 counts as success here; the success flag read above is not consulted.
    if (baseJson.code == 0) {
        val data: AppListBean? = try {
            // When "data" is absent, Gson returns null, so a successful result can carry null
            // data.
            bean.get("data").let { xbaseGson.fromJson(it, AppListBean::class.java) }
        } catch (e: JsonSyntaxException) {
            if (isDebug) e.printStackTrace()
            return ErrorType.ParseBackError.buildResult(
                debugBack = json, error = e, extra = baseJson.extra
            )
        } catch (e: IllegalStateException) {
            if (isDebug) e.printStackTrace()
            return ErrorType.ParseBackError.buildResult(
                debugBack = json,
                error = IllegalArgumentException("data结构解析失败", e),
                extra = baseJson.extra
            )
        }
        return ErrorType.SUCCESS.buildResult(
            data, json, extra = baseJson.extra
        )
    }
    if (isInterceptor) {
        // With the interceptor flag set, a non-null error type from the global failure callback
        // replaces the service error built below.
        HttpConfig.failInterceptorCall?.invoke(baseJson)?.let {
            return it.buildResult(debugBack = json, extra = baseJson.extra)
        }
    }
    // Code 10000 always shows the default server message, even when the server sent its own. Other
    // codes use the server message, or the default when it is null.
    val msg =
        if (baseJson.code == 10000) SERVER_DEFAULT_MESSAGE else baseJson.message
            ?: SERVER_DEFAULT_MESSAGE
    return ErrorType.BackServiceError(baseJson.code, msg).buildResult(
        debugBack = json, extra = baseJson.extra
    )
}

private fun MainViewModel.handleHttpResponse(
    response: Response<*>,
    body: ResponseBody?,
    coroutineScopeSelf: IViewModel,
    viewModelOwner: IViewModel,
    filePath: File?,
    lock: ThrottleLock
) {
    try {
        if (body != null) {
            val ins = body.byteStream()
            if (filePath == null) {
                // contentLength is -1 when unknown, so this pre-check only rejects declared sizes.
                // The running total in the loop enforces the cap for the rest. For example, a 40
                // MB body of unknown length stops once the total passes 31,457,280.
                if (body.contentLength() > MAX_BYTES) {
                    finishRequest(
                        ErrorType.ERROR().buildResult(error = IllegalStateException("字节流过大")),
                        viewModelOwner, lock
                    )
                    return
                }
                val bos = ByteArrayOutputStream()
                val b = ByteArray(8192)
                var total = 0L
                while (true) {
                    val n = ins.read(b)
                    if (n == -1) break
                    total += n
                    if (total > MAX_BYTES) {
                        finishRequest(
                            ErrorType.ERROR().buildResult(error = IllegalStateException("字节流过大")),
                            viewModelOwner, lock
                        )
                        return
                    }
                    bos.write(b, 0, n)
                }
                // The body is read in full before the status is checked, so an error body also
                // counts against the cap and is then discarded.
                if (response.isSuccessful) {
                    finishRequest(
                        ErrorType.SUCCESS.buildResult(bos.toByteArray()),
                        viewModelOwner, lock
                    )
                } else {
                    val msg = response.message().ifEmpty { STREAM_DEFAULT_MESSAGE }
                    finishRequest(
                        ErrorType.BackServiceError(response.code(), msg).buildResult(),
                        viewModelOwner, lock
                    )
                }
            } else {
                // The file branch has no size cap. The body is written even for an unsuccessful
                // status, and the file is deleted afterwards.
                filePath.parentFile?.mkdirs()
                FileOutputStream(filePath).use { fos -> ins.copyTo(fos) }
                if (response.isSuccessful) {
                    finishRequest(
                        ErrorType.SUCCESS.buildResult(filePath),
                        viewModelOwner, lock
                    )
                } else {
                    filePath.delete()
                    val msg = response.message().ifEmpty { STREAM_DEFAULT_MESSAGE }
                    finishRequest(
                        ErrorType.BackServiceError(response.code(), msg).buildResult(),
                        viewModelOwner, lock
                    )
                }
            }
        } else {
            finishRequest(
                ErrorType.BackServiceError(response.code(), "响应体为空").buildResult(),
                viewModelOwner, lock
            )
        }
    } catch (e: Exception) {
        // Any read or write failure, including a failing mkdirs or stream, is reported as a format
        // error. The finally block then closes the body on every path, early returns included.
        if (coroutineScopeSelf.isDebug) e.printStackTrace()
        finishRequest(ErrorType.BackFormatError.buildResult(error = e), viewModelOwner, lock)
    } finally {
        body?.close()
    }
}

/**
 * A FAIL result is posted as is. Anything else takes the success path, including a null result or
 * a success whose data is not an AppListBean, such as the bytes or file from handleHttpResponse.
 * Those cases leave data null, so only cloud apps are listed.
 */
private fun MainViewModel.finishRequest(result: XResult<*>?, viewModelOwner: IViewModel, lock: ThrottleLock) {
    if (result is XResult.FAIL) {
        appListState.postFail(result)
    } else {
        val successVm = result as? XResult.SUCCESS<*>
        val data = successVm?.data as? AppListBean
        // The menu config is stored only when the fetched bean carries userHomeMenus.
        data?.userHomeMenus?.let {
            repository.setAppListConfig(it)
        }
        val wholeApp = ArrayList<App>()
        // Both calls fill the same list, cloud groups first and then fetched groups.
        appGroupSToAppS((newCloudAppListState.successValue as CloudApp?)?.appGroups, wholeApp)
        appGroupSToAppS(data?.appGroups, wholeApp)
        // takeIf turns an empty list into null, so the check below treats no apps the same as no
        // matching name.
        val allAppList = wholeApp.takeIf { it.isNotEmpty() }
        if (!allAppList.isNullOrEmpty() && allAppList.any { it.appName.contains("日志") }) {
            // Logging is switched on and the flag persisted only while logging is off. When no app
            // name contains the marker text, the stored flag is cleared instead.
            if(!XLog.isLog()) {
                SharePreferenceUtil.putAsync("IS_LOG", true)
                XLog.initLog(true)
            }
        } else {
                SharePreferenceUtil.clear("IS_LOG")
        }
        // The merged list is posted even when it is empty.
        appListState.postSuccess(wholeApp)
    }
    // Only SUCCESS uses successDelay. A null result, which went through the success branch above,
    // still waits failDelay.
    val delay = if (result is XResult.SUCCESS<*>) {
        lock.config.successDelay
    } else {
        lock.config.failDelay
    }
    // Release the throttle lock once the configured delay has passed
    viewModelOwner.viewModelScope.launch {
        kotlinx.coroutines.delay(delay)
        // The unlock runs in the owner's viewModelScope, so it happens only if that scope is still
        // active when the delay ends.
        lock.unlock()
    }
}
