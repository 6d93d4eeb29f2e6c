/*
 * Keeps one shared location client that answers each request once, either to a Kotlin callback or
 * to a bridge callback that gets the result as JSON. initHelper builds and registers the client.
 * getLocationInfo stores the callback and restarts the client. InternalLocationListener delivers
 * the result and stops the client. Once initHelper sets skipInit, requests fail at once or are
 * ignored.
 */
package com.tortalix.libjsbridge.util

import android.annotation.SuppressLint
import android.app.Application
import com.baidu.location.BDAbstractLocationListener
import com.baidu.location.BDLocation
import com.baidu.location.LocationClient
import com.baidu.location.LocationClientOption
import com.tortalix.libbase.base.log.LogTag
import com.tortalix.libbase.base.log.XLog
import com.tortalix.libbase.base.util.toJson
import com.tortalix.libjsbridge.bean.LocationResult
import com.tortalix.libjsbridge.jsbridge.CallBackFunction
import java.lang.ref.WeakReference

/**
 * 地理位置获取工具类
 *
 * 需要先在Application进行初始化获取地理位置，getReLocation重新获取地理位置，手动获取地理位置，然后在监听器中读取地理位置，或者
 * 通过getLocationInfo方法，在回调方法中直接获取地理位置
 *
 */
object LocationHelper {

    /**
     * 销毁定位有关的资源
     */
    private fun releaseClient() {
        // Unregisters before stopping so the old listener gets no further results. Both fields are
        // then nulled so initHelper can build a new client.
        mLocationClient?.let {
            it.unRegisterLocationListener(locationListener)
            it.stop()
        }
        mLocationClient = null
        locationListener = null
    }

    /**
     *设置当前地理位置类型
     *
     * @param locType
     */
    private fun setLocType(locType: String? = null) {
        // A null type leaves the current coordinate type as it is. Any string other than the two
        // listed, for example "GCJ-02", falls back to "gcj02".
        locType?.let { type ->
            mLocationClient?.locOption?.also {
                it.coorType = when (type) {
                    "WGS-84" -> "wgs84"
                    "BM09" -> "bd09ll"
                    else -> "gcj02"
                }
            }
        }
    }

    /**
     * The callback is held only weakly, so a lambda that nothing else references may be collected
     * before a result arrives.
     */
    private var listenerRef: WeakReference<((LocationResult) -> Unit)>? = null
    var listener: ((LocationResult) -> Unit)?
        get() = listenerRef?.get()
        set(value) {
            listenerRef = value?.let { WeakReference(value) }
        }
    /**
     * Once initHelper sets this, no shown code resets it.
     */
    private var skipInit = false

    @SuppressLint("StaticFieldLeak")
    private var mLocationClient: LocationClient? = null
    private var locationListener: InternalLocationListener? = null

    /**
     * 定位结果监听器，将结果交给listener后停止定位
     */
    class InternalLocationListener : BDAbstractLocationListener() {

        override fun onConnectHotSpotMessage(p0: String?, p1: Int) {
            super.onConnectHotSpotMessage(p0, p1)
            XLog.d("onConnectHotSpotMessage",LogTag.OTHER)
        }

        override fun onLocDiagnosticMessage(p0: Int, p1: Int, p2: String?) {
            super.onLocDiagnosticMessage(p0, p1, p2)
            XLog.d("onLocDiagnosticMessage",LogTag.OTHER)
        }

        override fun onReceiveLocString(p0: String?) {
            super.onReceiveLocString(p0)
            XLog.d("onReceiveLocString",LogTag.OTHER)
        }

        /**
         * A GPS or network fix becomes a success, and any other locType becomes a failure with its
         * code and description. The return skips the no-data branch below.
         */
        override fun onReceiveLocation(location: BDLocation?) {
            location?.let { it ->
                XLog.d("地理位置：${it.toJson()}:$listener", LogTag.OTHER)
                val result = when (it.locType) {
                    BDLocation.TypeGpsLocation, BDLocation.TypeNetWorkLocation -> LocationResult.success(it.addrStr, it.latitude, it.longitude,it.coorType)
                    else -> LocationResult.fail(it.locType, it.locTypeDescription)
                }
                listener?.let { function ->
                    function(result)
                    stop()
                    return
                }
            }
            // Reached when location is null, or when no listener is set, in which case nothing is
            // delivered. The client is stopped either way.
            listener?.invoke(LocationResult.noData())
            stop()
        }

        override fun onReceiveVdrLocation(p0: BDLocation?) {
            super.onReceiveVdrLocation(p0)
            XLog.d("地理Vdr位置：${p0?.toJson()}",LogTag.OTHER)
        }
    }

    /**
     * 获取地理位置定位，获取地理位置的第二步，需要有回调，然后结果在listener回调中获取到
     *
     * @param application
     * @param callback
     */
    fun getLocationInfo(application: Application, callback: (LocationResult) -> Unit) {
        // Fails at once with code -1, so the caller still gets exactly one answer.
        if (skipInit) {
            XLog.d("审核期内定位不可用",LogTag.OTHER)
            callback.invoke(LocationResult.fail(-1, "审核期内定位不可用"))
            return
        }
        if (mLocationClient == null) {
            initHelper(application)
        }
        listener = callback
        getReLocation()
    }

    /**
     * 重新获取定位地理位置
     */
    fun getReLocation(locType: String? = null) {
        if (skipInit) {
            XLog.d("审核期内定位不可用，跳过定位请求",LogTag.OTHER)
            return
        }
        setLocType(locType)
        try {
            // Does nothing if no client has been built. A thrown exception is only logged, and no
            // callback fires for this request.
            mLocationClient?.restart()
        }catch (e:Throwable){
            XLog.e("定位重启异常: ${e.message}",LogTag.OTHER)
        }
    }

    /**
     * 初始化地理位置
     */
    fun initHelper(application: Application, isSkipInit: Boolean = false) {
        if (isSkipInit) {
            skipInit = true
            XLog.d("审核期内跳过定位SDK初始化",LogTag.OTHER)
            return
        }
        LocationClient.setAgreePrivacy(true)
        // Releasing the previous client first leaves only one client with one registered listener
        // after repeated calls.
        releaseClient()
        mLocationClient = LocationClient(application).also { client ->
            client.locOption = LocationClientOption().also { option ->
                option.isNeedAddress = true
                option.enableSimulateGps = true
                option.setNeedNewVersionRgc(true)
                option.locationMode = LocationClientOption.LocationMode.Hight_Accuracy
                option.openGnss = true
            }
            locationListener = InternalLocationListener()
            client.registerLocationListener(locationListener)
        }
    }

    /**
     * 销毁监听器
     */
    fun release() {
        stop()
        releaseClient()
        listenerRef?.clear()
        listenerRef = null
        bridgeListener = null
    }

    /**
     * 停止定位
     */
    fun stop() {
        // Stops only the client. The callback stays set.
        mLocationClient?.stop()
    }

    /**
     * Holds a strong reference to the wrapper, because listener keeps it only weakly. The wrapper
     * clears this once it has delivered the result.
     */
    private var bridgeListener: ((LocationResult) -> Unit)? = null

    fun getLocationInfo(application: Application, callback: CallBackFunction) {
        val wrapper: (LocationResult) -> Unit = { data: LocationResult ->
            bridgeListener = null
            callback.onCallBack(data.toJson())
        }
        bridgeListener = wrapper
        getLocationInfo(application, wrapper)
    }
}
