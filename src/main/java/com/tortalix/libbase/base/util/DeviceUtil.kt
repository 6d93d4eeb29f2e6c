/*
 * Reads device, app and network facts on demand from the Application returned by ActivityThread's
 * currentApplication, so only screen size and orientation need a Context or Activity. No value is
 * cached: properties recompute on every read, most through a getX twin, and JvmName keeps each
 * getter apart from its twin on the JVM.
 */
package com.tortalix.libbase.base.util

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.wifi.WifiManager
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import android.webkit.MimeTypeMap
import java.io.File
import java.net.Inet4Address
import java.net.NetworkInterface

/**
 * 设备信息
 */
@SuppressLint("MissingPermission")
object DeviceUtil {
    // code: 请求头 X-DEVICE-TYPE, type: 访问记录的终端类型
    enum class DeviceType(val code: String, val type: String) { PHONE("PHONE", "phone"), PAD("PAD", "pad") }

    enum class NetState(val value: String) { NO_NET("无网络"), WIFI_NET("WIFI"), MOBILE_NET("移动网络") }

    // 当前进程的 Application
    fun getApplication(): Application =
        Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null) as Application

    /**
     * Without JvmName, this getter would compile to getApplication(), the same signature as the
     * function above.
     */
    @get:JvmName("application")
    val application: Application get() = getApplication()

    fun getPackageName(): String = getApplication().packageName

    @get:JvmName("packageName")
    val packageName: String get() = getPackageName()

    // 屏幕最小宽度不小于 600dp 为平板
    fun getDeviceType(): DeviceType =
        if (getApplication().resources.configuration.smallestScreenWidthDp >= 600) DeviceType.PAD else DeviceType.PHONE

    @get:JvmName("deviceType")
    val deviceType: DeviceType get() = getDeviceType()

    /**
     * Uses the screenLayout size bucket instead of the 600dp rule, so LARGE and XLARGE give PAD;
     * infix and binds tighter than >=, so masking comes first.
     */
    @get:JvmName("systemDeviceType")
    val systemDeviceType: DeviceType
        get() = if (getApplication().resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK
            >= Configuration.SCREENLAYOUT_SIZE_LARGE) DeviceType.PAD else DeviceType.PHONE

    /**
     * A null ANDROID_ID becomes an empty string.
     */
    @SuppressLint("HardwareIds")
    fun getDeviceId(): String =
        Settings.Secure.getString(getApplication().contentResolver, Settings.Secure.ANDROID_ID).nullTOEmpty()

    @get:JvmName("deviceId")
    val deviceId: String get() = getDeviceId()

    fun getDeviceName(): String = Build.MODEL.nullTOEmpty()

    fun versionName(): String = getApplication().run { packageManager.getPackageInfo(packageName, 0).versionName }.nullTOEmpty()

    fun getAndroidSdk(): Int = Build.VERSION.SDK_INT

    @get:JvmName("androidSdk")
    val androidSdk: Int get() = getAndroidSdk()

    fun getPlatForm(): String = "Android"

    /**
     * Pixel sizes as [width, height] from the given context's display metrics.
     */
    fun getDeviceWidthHeight(context: Context): Array<Int> =
        context.resources.displayMetrics.let { arrayOf(it.widthPixels, it.heightPixels) }

    fun getNetWorkState(): NetState {
        val cm = getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // No active network, or no capabilities for it, reads as NO_NET.
        val caps = cm.getNetworkCapabilities(cm.activeNetwork) ?: return NetState.NO_NET
        return when {
            // Wifi is tested first, so a network with both wifi and cellular transports reports
            // WIFI_NET; any other transport with internet capability counts as MOBILE_NET.
            caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> NetState.WIFI_NET
            caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> NetState.MOBILE_NET
            caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) -> NetState.MOBILE_NET
            else -> NetState.NO_NET
        }
    }

    @get:JvmName("netWorkState")
    val netWorkState: NetState get() = getNetWorkState()

    // WIFI 信号等级 0-4
    @Suppress("DEPRECATION")
    fun getWifiStrength(): Int {
        val wm = getApplication().applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        // calculateSignalLevel splits the RSSI into 5 levels, 0 to 4.
        return WifiManager.calculateSignalLevel(wm.connectionInfo.rssi, 5)
    }

    // 移动信号等级 0-4
    fun getMobileStrength(callBack: (Int) -> Unit) {
        val tm = getApplication().getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        // The callback runs at once on the calling thread; before API 28, or without a signal
        // strength, it gets 0.
        callBack(if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) tm.signalStrength?.level ?: 0 else 0)
    }

    /**
     * Takes the first non-loopback IPv4 address across all interfaces in enumeration order; gives
     * an empty string when none exists or the interface list is null.
     */
    fun getLocalIp(): String = NetworkInterface.getNetworkInterfaces()?.toList().orEmpty()
        .flatMap { it.inetAddresses.toList() }
        .firstOrNull { !it.isLoopbackAddress && it is Inet4Address }?.hostAddress.nullTOEmpty()

    @get:JvmName("localIp")
    val localIp: String get() = getLocalIp()

    fun getMIMEType(file: File): String =
        MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.extension.lowercase()) ?: "*/*"

    // 平板横屏, 手机竖屏
    fun getDefaultOrientation(): Int =
        if (getDeviceType() == DeviceType.PAD) ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE else ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

    fun setScreenOrientation(activity: Activity, orientation: Int) {
        activity.requestedOrientation = orientation
    }
}
