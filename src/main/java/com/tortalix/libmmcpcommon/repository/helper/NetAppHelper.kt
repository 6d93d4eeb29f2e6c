/*
 * Repeatedly probes the API's netTest endpoint and logs each round-trip time, start time and error
 * in netTime. openNetTest starts the chain. Each result goes through addNetTimeList, which trims
 * old entries, may show an offline alert on PAD devices, and schedules the next probe about 1010
 * ms later. stopNetTest ends the chain through isOpenTest. While HTTP is not initialised, probing
 * retries every 30 s without recording anything.
 */
package com.tortalix.libmmcpcommon.repository.helper

import com.tortalix.libbase.base.util.DateRegex
import com.tortalix.libbase.base.util.DeviceUtil
import com.tortalix.libbase.base.util.dateToLong
import com.tortalix.libbase.base.util.dateToString
import com.tortalix.libbase.base.util.nullTOEmpty
import com.tortalix.libbase.base.util.toJson
import com.tortalix.libbase.base.view.ToastManager
import com.tortalix.libmmcpapi.api.HttpConfig
import com.tortalix.libmmcpcommon.app.CommonAPP
import com.tortalix.libmmcpcommon.repository.APIService
import com.tortalix.libmmcpcommon.repository.di.INetApp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * 请求测试类
 */

class NetAppHelper(private val httpConfig: HttpConfig<APIService>):INetApp {
    /**
     * Read from IO coroutines; once false, the next netTest call returns and the chain stops.
     */
    @Volatile
    private var isOpenTest:Boolean = false
    private val netTime = arrayListOf<NetStateBean>()
    /**
     * Start millis of the current probe; it is -1 until the first probe after opening.
     */
    private var startTime = -1L

    private var showOutNetTipTime = -1L
    /**
     * Failure count needed for the offline alert; it grows five-fold after each alert.
     */
    private var outNetTipTime = 300

    /**
     * 时间超出的参考依据
     */
    private var clearTime:Long = 1000 * 60 * 60

    private var coroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    internal fun addNetTimeList(exception: String = "") {

        // Trims only once the oldest entry is over an hour older than this probe, then keeps just
        // the last half hour.
        if(startTime - (netTime.firstOrNull()?.date?.dateToLong(DateRegex.dateRegex2)?:clearTime) > clearTime){
            val filter = netTime.filter { startTime - it.date.dateToLong(DateRegex.dateRegex2) < clearTime / 2 }
            netTime.clear()
            netTime.addAll(filter)
        }
        // time is the round trip: the callback time minus the probe start.
        netTime.add(
            NetStateBean(
                System.currentTimeMillis() - startTime,
                dateToString(startTime,DateRegex.dateRegex2),
                exception
            )
        )
        //离线判断
        offlineTip()
        netTest()
    }

    /**
     * 网络测试
     */
    private fun netTest() {
        if (!isOpenTest) return
        coroutineScope.launch {
            delay(1010)
            if (!isActive) return@launch
            // A duplicate chain finds startTime set moments ago and exits here; a startTime of -1
            // always passes.
            if (System.currentTimeMillis() - startTime < 1010) return@launch
            startTime = System.currentTimeMillis()
            if (httpConfig.isInitHttp()) {
                httpConfig.getApiService().netTest().enqueue(
                    object : Callback<String> {
                        override fun onFailure(call: Call<String>, t: Throwable) {
                            addNetTimeList(t.message.nullTOEmpty().ifEmpty { "未知异常" })
                        }

                        override fun onResponse(call: Call<String>, response: Response<String>) {
                            addNetTimeList()
                        }
                    }
                )
            } else {
                // startTime is already set, so the relaunched probe passes the 1010 ms guard after
                // the 30 s wait.
                delay(30000)
                netTest()
            }
        }
    }

    /**
     * 离线模式提示
     */
    private fun offlineTip() {
        when (DeviceUtil.deviceType) {
            DeviceUtil.DeviceType.PAD -> {
                if (DeviceUtil.application is CommonAPP) {
                    // Example: at 300 this needs over 300 entries, the last 300 all failures, and
                    // over 300 s since the last alert; afterwards 1500 of each.
                    if (netTime.size>outNetTipTime &&
                        netTime.takeLast(outNetTipTime).stream().noneMatch { bean: NetStateBean? ->
                            bean!!.exception.isEmpty()
                        }&&(netTime.last().date.dateToLong(DateRegex.dateRegex2)-showOutNetTipTime)>(outNetTipTime*1000)) {

                        showOutNetTipTime = System.currentTimeMillis()
                        outNetTipTime *= 5

                        ((DeviceUtil.application as CommonAPP).topActivity)?.let {
                            ToastManager.showSimpleAlertToast(
                                it,
                                "当前无网络链接，目前处于离线模式？",
                                null,
                                "好的", null, null,
                                null
                            )
                        }
                    }
                }
            }

            else -> {
            }
        }
    }

    /**
     * Returns the live list, not a copy.
     */
    override fun getTimeList() = netTime
    fun netRecord(): String {
        val list = netTime.map {
            // rt gets the probe start in millis and dt the round-trip time.
            WebNetStateBean(
                it.date.dateToLong(DateRegex.dateRegex2),it.time,it.exception)
        }
        return list.toJson()
    }

    /**
     * 打开测试
     */
    override fun openNetTest() {
        // Reopening a running test keeps startTime, so no second chain starts.
        if (!isOpenTest) startTime = -1L
        isOpenTest = true
        if (!coroutineScope.isActive) coroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
        startNetTest()
    }

    /**
     * 开始测试
     */
    fun startNetTest() {
        // startTime is -1 only before the first probe after opening, so this starts the chain once.
        if (startTime == -1L) netTest()
    }



    /**
     * 停止测试
     */
    override fun stopNetTest() {
        isOpenTest = false
        // A probe already in flight still records its result; netTest then returns.
        netTime.clear()
    }

}
