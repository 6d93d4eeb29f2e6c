/*
 * Keeps the login token fresh by posting the locally stored refresh token to the API and turning
 * the reply into an XResult<LoginBean>. A refresh starts either directly through refreshToken,
 * optionally with a one-shot callback, or on a timer: timingRefreshToken and failed callback-less
 * refreshes queue this object on a single-thread executor, whose run sleeps for delay and then
 * calls refreshToken. refreshExpireTime and executionStatus together decide whether a new request
 * may start. Every completed request passes through refreshTokenHandle, which stores the new
 * token, reports to the callback, schedules a retry or exits the user.
 */
package com.tortalix.libmmcpcommon.repository.helper

import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import com.tortalix.libbase.base.log.LogTag
import com.tortalix.libbase.base.log.XLog
import com.tortalix.libbase.base.state.ErrorType
import com.tortalix.libbase.base.state.XResult
import com.tortalix.libbase.base.util.EncryptUtil
import com.tortalix.libbase.base.util.SharePreferenceUtil
import com.tortalix.libbase.base.util.TimeUtil
import com.tortalix.libbase.base.util.nullTOEmpty
import com.tortalix.libbase.base.util.toJson
import com.tortalix.libmmcpapi.api.HttpConfig
import com.tortalix.libmmcpapi.api.bean.XBaseResponse
import com.tortalix.libmmcpapi.api.util.isBigData
import com.tortalix.libmmcpapi.api.util.isMemoryOutBigData
import com.tortalix.libmmcpapi.api.util.jsonToRequestBody
import com.tortalix.libmmcpapi.api.util.libMMCPApiIsDebug
import com.tortalix.libmmcpapi.api.util.xbaseGson
import com.tortalix.libmmcpapi.api.viewmodel.appRequestScope
import com.tortalix.libmmcpcommon.bean.LoginBean
import com.tortalix.libmmcpcommon.repository.APIService
import com.tortalix.libmmcpcommon.repository.AppRepository
import com.tortalix.libmmcpcommon.repository.di.IRefreshToken
import com.tortalix.libmmcpcommon.utils.exitUser
import kotlin.reflect.javaType
import kotlin.reflect.typeOf
import kotlinx.coroutines.launch
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong

class RefreshTokenHelper (private val httpConfig: HttpConfig<APIService>) : Runnable, IRefreshToken {
    /**
     * One-shot listener for the current request; it is set by refreshToken and cleared once a
     * result has been delivered or dropped.
     */
    private var mCallBack: ((XResult<LoginBean>) -> Unit)? = null
    /**
     * Written by callers and by response handlers, but read by run on the executor thread, hence
     * volatile.
     */
    @Volatile
    private  var delay: Long



    /**
     * Time before which refreshToken refuses to start; -1 means no limit, so isRefreshExpireOut
     * returns true and run exits at once.
     */
    private val refreshExpireTime = AtomicLong(-1L) // token过期时间
    /**
     * Counts consecutive failures without a callback; reset on success or after exitUser.
     */
    private val refreshTokenCount = AtomicInteger(0)
    /**
     * Allows at most one weak-network retry per refreshToken call.
     */
    private val callbackRetryCount = AtomicInteger(0) // 第一次重试标记
    /**
     * A single thread, so scheduled runs execute one after another; stopRefresh replaces it after
     * shutdownNow.
     */
    private var scheduleThreadPool = Executors.newSingleThreadExecutor()
    private val executionStatus = AtomicInteger(0) // 0：未执行；1：正在执行
    private val stopOnce = AtomicInteger(0) // stopRefresh一次性标记

    init {
        delay = -1
    }

    companion object {
    }


    /**
     * Must be entered with executionStatus at 1; every path either resets it to 0 or hands the
     * result to refreshTokenHandle and then resets it.
     */
    private  fun   doRefreshRequest(){
        // 读取本地保存的refresh token，有随机密钥时先解密
        val storedToken = SharePreferenceUtil.preferences.getString("REFRESH_TOKEN", "").nullTOEmpty()
        // When a random key exists, the stored token is AES-encrypted with it; a failed decryption
        // yields an empty token.
        val token = if (SharePreferenceUtil.randomKey.isNotEmpty()) {
            EncryptUtil.decryptStringAES(storedToken, SharePreferenceUtil.randomKey).nullTOEmpty()
        } else {
            storedToken
        }
        XLog.d("强制刷新token:${mCallBack}", LogTag.APP)
        // With no refresh token nothing can be renewed, so the lock is released and the user is
        // logged out without a request.
        if(token.isEmpty()){
            executionStatus.set(0)
            exitUser()
            return
        }

        httpConfig.apiService.refreshToken(jsonToRequestBody(mapOf("token" to token).toJson())).enqueue(object:Callback<String>{
            override fun onFailure(call: Call<String>,t: Throwable) {
                val message = t.message.nullTOEmpty()
                // An empty exception message is replaced by a generic network-error text.
                val err= ErrorType.HttpError(if (message.isEmpty()) "网络异常" else message)
                refreshTokenHandle(err.buildResult())
                executionStatus.set(0)
            }

            @OptIn(ExperimentalStdlibApi::class)
            override fun onResponse(call: Call<String>,response: Response<String>) {
                val json = response.body().nullTOEmpty()
                // A big-data reply becomes SUCCESS with null data, which refreshTokenHandle then
                // turns into a BackServiceError failure.
                val result: XResult<LoginBean> = if (json.isBlank()) {
                    ErrorType.BackFormatError.buildResult(null, json, IllegalArgumentException("返回数据为空"))
                } else if (json.isMemoryOutBigData()) {
                    // 数据是否过大无法解析
                    ErrorType.ERROR(0, "数据过大无法解析").buildResult(null, "", IllegalStateException("服务端返回数据过大！"))
                } else if (json.isBigData()) {
                    // 是否容许大数据
                    ErrorType.SUCCESS.buildResult(null, json, extra = """{"bigData":true}""")
                } else {
                    val jsonObj: JsonObject
                    val baseResponse = try {
                        // 是否能得到最外层数据结构 {code:eror,message:xcv,success:false}
                        jsonObj = JsonParser.parseString(json).asJsonObject
                        // A missing or non-primitive code becomes -1, which is treated as a
                        // failure; a non-numeric code throws NumberFormatException, caught below.
                        val code = (jsonObj["code"] as? JsonPrimitive)?.asInt ?: -1
                        val message = (jsonObj["message"] as? JsonPrimitive)?.asString
                        val success = (jsonObj["success"] as? JsonPrimitive)?.asBoolean ?: false
                        val extra = (jsonObj["extra"] as? JsonPrimitive)?.asString
                        XBaseResponse(message, code, null, success, extra)
                    } catch (e: JsonParseException) {
                        // Each parse failure reports through refreshTokenHandle itself and returns
                        // early, so the shared handling at the end is skipped.
                        if (libMMCPApiIsDebug) e.printStackTrace()
                        refreshTokenHandle(ErrorType.BackFormatError.buildResult(null, json, e))
                        executionStatus.set(0)
                        return
                    } catch (e: java.lang.IllegalStateException) {
                        if (libMMCPApiIsDebug) e.printStackTrace()
                        refreshTokenHandle(ErrorType.BackFormatError.buildResult(null, json, IllegalArgumentException("返回数据不是JSON对象", e)))
                        executionStatus.set(0)
                        return
                    } catch (e: java.lang.NumberFormatException) {
                        if (libMMCPApiIsDebug) e.printStackTrace()
                        refreshTokenHandle(ErrorType.BackFormatError.buildResult(null, json, e))
                        executionStatus.set(0)
                        return
                    }
                    // Only code 0 counts as success; the success flag is read but not checked
                    // here.
                    if (baseResponse.code == 0) {
                        try {
                            val data = jsonObj["data"]
                            val loginBean: LoginBean? =
                                if (LoginBean::class.java == String::class.java) {
                                    data?.let { (if (it is JsonPrimitive) it.asString else it.toString()) as LoginBean }
                                } else if (LoginBean::class.java == List::class.java) {
                                    xbaseGson.fromJson<LoginBean>(
                                        data,
                                        typeOf<LoginBean>().javaType
                                    )
                                } else {
                                    xbaseGson.fromJson(data, LoginBean::class.java)
                                }
                            ErrorType.SUCCESS.buildResult(loginBean, json, extra = baseResponse.extra)
                        } catch (e: JsonParseException) {
                            if (libMMCPApiIsDebug) e.printStackTrace()
                            ErrorType.ParseBackError.buildResult(null, json, e, baseResponse.extra)
                        } catch (e: IllegalStateException) {
                            if (libMMCPApiIsDebug) e.printStackTrace()
                            ErrorType.ParseBackError.buildResult(
                                null,
                                json,
                                IllegalArgumentException("data结构解析失败", e),
                                baseResponse.extra
                            )
                        }
                    } else {
                        // An installed interceptor may map the failed response to its own
                        // ErrorType; if it returns null, the default error is built.
                        val errorType = HttpConfig.failInterceptorCall?.invoke(baseResponse)
                        if (errorType != null) {
                            errorType.buildResult(null, json, extra = baseResponse.extra)
                        } else {
                            // Code 10000 always gets the generic message; other codes keep the
                            // server message, falling back to the generic one when it is null. For
                            // example, code 500 with message "x" gives BackServiceError(500, "x").
                            ErrorType.BackServiceError(baseResponse.code, if (baseResponse.code != 10000) baseResponse.message ?: "服务异常，请联系技术支持" else "服务异常，请联系技术支持").buildResult(null, json, extra = baseResponse.extra)
                        }
                    }
                }
                // Handling runs before the lock is released, so a refreshToken call made from
                // inside the callback is skipped.
                refreshTokenHandle(result)
                executionStatus.set(0)

            }

        })
    }
    /**
     * token刷新结果处理：
     * 1、无回调时刷新失败，延迟30秒再进行token刷新，连续失败则退出登录
     * 2、有回调且可能是弱网环境时，延迟1.5秒后重新走一遍刷新机制
     * @param xResult XResult<LoginBean>
     */
    private fun refreshTokenHandle(xResult: XResult<LoginBean>) {
        when (xResult) {
            is XResult.FAIL -> {
                // Without a callback the request came from the timer, so failures are retried on
                // the timer; with a callback, the caller is informed.
                val mCallBackNull = mCallBack == null
                XLog.d(
                    "刷新token fail ${xResult.msg} ${xResult.code} ${refreshTokenCount.get()} $mCallBackNull",
                    LogTag.APP
                )
                if (mCallBackNull) {
                    // Because || short-circuits, code -10404 never increments the counter and
                    // always reschedules. For any other code, the first failure (count 1)
                    // reschedules after 30 s and the second (count 2) resets the count and exits
                    // the user.
                    if (xResult.code == -10404 || refreshTokenCount.incrementAndGet() <= 1) {
                        delay = 30_000L
                        // Setting the expiry to now + 30 s makes refreshToken pass the expiry
                        // check once run wakes after the same delay.
                        refreshExpireTime.set(TimeUtil.serviceTimeMillis + delay)
                        scheduleThreadPool.execute(this)
                    } else {
                        refreshTokenCount.set(0)
                        exitUser()
                    }
                } else {
                    // Matches the existing weak-network comment; only the first -10404 failure per
                    // call is retried.
                    if (xResult.code == -10404 && callbackRetryCount.incrementAndGet() <= 1) { // 弱网
                        XLog.d("弱网重试刷新token 第${callbackRetryCount.get()}次", LogTag.APP)
                        appRequestScope.launch {
                            kotlinx.coroutines.delay(1500)
                            val storedToken = SharePreferenceUtil.preferences.getString("REFRESH_TOKEN", "").nullTOEmpty()
                            val token = if (SharePreferenceUtil.randomKey.isNotEmpty()) {
                                EncryptUtil.decryptStringAES(storedToken, SharePreferenceUtil.randomKey).nullTOEmpty()
                            } else {
                                storedToken
                            }
                            // The token is read again after the pause because it may have been
                            // cleared meanwhile; if it is gone or the callback was dropped, the
                            // original failure is reported instead.
                            if (token.isNotEmpty() && mCallBack != null) {
                                doRefreshRequest()
                            } else {
                                mCallBack?.invoke(xResult)
                                mCallBack = null
                            }
                        }
                        // Returning here skips the clearing of mCallBack at the end, so the
                        // retried request can still report to it.
                        return
                    }
                    mCallBack?.invoke(xResult)
                }
            }

            is XResult.SUCCESS -> {
                refreshTokenCount.set(0)
                callbackRetryCount.set(0)
                val data = xResult.data
                if (data != null) {
                    XLog.d("刷新token success", LogTag.APP)
                    // The token is stored before the callback runs, so the callback already sees
                    // the new token.
                    AppRepository.saveTokenInfo(data)
                    mCallBack?.invoke(xResult)
                } else {
                    // Successful data without a body is re-handled as a failure, which applies the
                    // FAIL rules above; mCallBack is still set at that point.
                    refreshTokenHandle(
                        ErrorType.BackServiceError(
                            0,
                            "后台数据异常"
                        ).buildResult()
                    )
                }
            }
        }
        // Reached on every path except the weak-network retry, so each callback receives at most
        // one result.
        mCallBack = null
    }

    override fun isRefreshExpireOut(): Boolean {
        // For example, with an expiry of now + 120000 this returns false for the next two minutes.
        return refreshExpireTime.get() == -1L || TimeUtil.serviceTimeMillis >= refreshExpireTime.get()
    }

    /**
     * 多线程环境下，保证只有一个请求能执行
     */
    @Synchronized
    override fun refreshToken(callBack: ((XResult<LoginBean>) -> Unit)?) {
        // A timer-driven call is ignored when no work info is loaded. The checks below then run
        // cheapest first: the time window, a plain read of the lock, and finally the CAS.
        if (callBack == null && AppRepository.workInfo == null) {
            return
        }
        if (!isRefreshExpireOut()) {
            return
        }
        if (executionStatus.get() != 0) {
            XLog.d("Token刷新已在执行中，跳过本次请求", LogTag.APP)
            return
        }
        // CAS 获取执行权
        if (!executionStatus.compareAndSet(0, 1)) {
            XLog.d("Token刷新已被其他线程抢占，跳过本次请求", LogTag.APP)
            return
        }
        mCallBack = callBack
        callbackRetryCount.set(0)
        // Blocks further calls for two minutes even after the lock is released, unless a handler
        // or stopRefresh moves the expiry.
        refreshExpireTime.set(TimeUtil.serviceTimeMillis + 2 * 60 * 1000)
        doRefreshRequest()
    }

    override fun run() {
        // An expiry of -1 means stopRefresh cancelled the schedule, so the run ends without
        // sleeping.
        if (refreshExpireTime.get() == -1L) return
        try {
            // delay is read here after being set by the code that queued this run; shutdownNow
            // interrupts the sleep.
            Thread.sleep(delay)
            refreshToken()
            return
        } catch (e: InterruptedException) {
            // 任务被中断后返回，不再继续执行了
            XLog.d("Token刷新任务被中断", LogTag.APP)
            // The interrupt flag is restored so the executor thread still sees the interrupt.
            Thread.currentThread().interrupt()
        }
    }

    /**
     * Cancels any sleeping scheduled run and drops the pending callback. When isRefreshToken is
     * true and no request is in flight, it starts an immediate callback-less refresh.
     */
    internal fun stopRefresh(isRefreshToken: Boolean = false) {
        // The quick check and the CAS let only one caller stop at a time; concurrent callers
        // return without waiting.
        if (stopOnce.get() != 0) return
        if (!stopOnce.compareAndSet(0, 1)) return
        if (!scheduleThreadPool.isShutdown) {
            XLog.d("停止定时刷新token任务", LogTag.APP)
            scheduleThreadPool.shutdownNow()
            // A shut-down executor rejects new tasks, so a fresh one is needed for later
            // scheduling.
            scheduleThreadPool = Executors.newSingleThreadExecutor()
        }
        mCallBack = null
        // 只有未进行刷新才进行一次
        if (executionStatus.get() == 0) {
            // An in-flight request keeps its expiry; otherwise clearing it lets the refreshToken
            // call below pass the expiry check.
            refreshExpireTime.set(-1)
            if (isRefreshToken) refreshToken()
        }
        // Re-arms the guard so later stops work.
        stopOnce.set(0)
    }
    /**
     * Takes an absolute token expiry time and schedules a single refresh two minutes before it,
     * never sooner than two minutes from now.
     */
    internal fun timingRefreshToken(time: Long) {
        // If the token expires in 10 min, the expiry becomes 8 min from now and the delay 480000
        // ms. If it is already within two minutes, the delay is 120000 ms and the expiry now +
        // 120000 ms.
        refreshExpireTime.set(time - 2 * 60 * 1000) // 过期时间改为两分钟前
        // Because run sleeps for delay, it wakes exactly at refreshExpireTime, when the expiry
        // check passes.
        this.delay = refreshExpireTime.get() - TimeUtil.serviceTimeMillis
        if (this.delay < 0)  { // 重设刷新时间
            this.delay = 2 * 60 * 1000L
            refreshExpireTime.set(TimeUtil.serviceTimeMillis + this.delay)
        }
        XLog.d("定时刷新token:${time}:${TimeUtil.serviceTimeMillis}:${this.delay}:${isRefreshExpireOut()}", LogTag.OTHER)
        // Any earlier queued run is not cancelled here; on the single thread it finishes first,
        // and this run waits behind it.
        scheduleThreadPool.execute(this)
    }

}
