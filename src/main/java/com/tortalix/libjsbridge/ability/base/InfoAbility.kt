/*
 * Answers info queries from the web page and launches a conference activity for one type. The
 * queries cover work info, device and runtime details, page parameters, the account, talk status,
 * a network record and a fixed recording rate. handler picks the reply by type, builds it as a
 * string (mostly JSON through toJson) and calls back once. Data comes from the fragment's webModel
 * and map params, DeviceUtil and shared preferences.
 */
package com.tortalix.libjsbridge.ability.base

import com.tortalix.libbase.base.route.navigationActivity
import com.tortalix.libbase.base.util.DeviceUtil
import com.tortalix.libbase.base.util.EncryptUtil
import com.tortalix.libbase.base.util.SharePreferenceUtil
import com.tortalix.libbase.base.util.libBaseIsDebug
import com.tortalix.libbase.base.util.nullTOEmpty
import com.tortalix.libbase.base.util.pxToDp
import com.tortalix.libbase.base.util.toJson
import com.tortalix.libjsbridge.WebFragment
import com.tortalix.libjsbridge.ability.parent.Ability
import com.tortalix.libjsbridge.jsbridge.CallBackFunction

class InfoAbility(web: WebFragment) : Ability(web) {
    /**
     * Eight type names; handler has a branch for each one.
     */
    override fun getType(): Any? =
        arrayOf(
            "winning.workinfo",
            "winning.runtimeEnvInfo",
            "winning.pageParameters",
            "winning.account",
            "winning.conference",
            "winning.netRecord",
            "winning.winTalkStatus",
            "winning.recordActualRate"
        )

    override fun handler(data: String, type: String, function: CallBackFunction) {
        // Starts empty, so branches with no reply, such as conference, still call back with "".
        var callBackData = ""
        when (type) {
            "winning.netRecord" -> callBackData = web.webModel.netRecord()
            "winning.conference" -> {
                // The target class name is built from the app's package name, and the page's raw
                // data string is passed on as the launch argument.
                web.navigationActivity("${DeviceUtil.packageName}.module.agora.AgoraActivity", data)
            }

            "winning.recordActualRate" -> {
                // Fixed reply: flag true and actualRate 16000.
                callBackData = mapOf("flag" to true, "actualRate" to 16000).toJson()
            }

            "winning.account" -> {
                callBackData = web.webModel.getAccount()
            }

            "winning.winTalkStatus" -> {
                callBackData = mapOf("status" to web.webModel.winTalkStatus).toJson()
            }

            "winning.workinfo" -> {
                callBackData = getWorkInfo()
            }

            "winning.pageParameters" -> {
                // Returns the jsParams string handed to the fragment; if it is absent, the reply
                // stays "".
                callBackData = web.mapParams?.get("jsParams") as String? ?: callBackData
            }

            "winning.runtimeEnvInfo" -> {
                callBackData = getDeviceInfo()
            }
        }
        // Runs for every type, including unlisted ones, which get "".
        function.onCallBack(callBackData)
    }

    private fun getWorkInfo(): String {
        return web.webModel.getWorkInfo(web.isCloudUrl)
    }

    private fun getDeviceInfo(): String {
        // These stay 0, 0 and "" when the fragment has no activity.
        var deviceWidthHeight: Array<Int> = arrayOf(0, 0)
        var apiVersion = ""
        web.activity?.let {
            deviceWidthHeight = DeviceUtil.getDeviceWidthHeight(it)
            apiVersion = DeviceUtil.getAndroidSdk().toString()
        }
        // The stored value is AES-encrypted once a random key exists
        var largeModeValue = SharePreferenceUtil.preferences.getString("largeMode", "").nullTOEmpty()
        // Decrypts only when a random key exists; a null result becomes "".
        if (SharePreferenceUtil.randomKey.isNotEmpty()) {
            largeModeValue =
                EncryptUtil.decryptStringAES(largeModeValue, SharePreferenceUtil.randomKey).nullTOEmpty()
        }
        val largeMode = try {
            // Only the exact string "true" gives true; "", "TRUE" or any other text gives false.
            if (largeModeValue.isEmpty()) false else largeModeValue.toBooleanStrictOrNull() ?: false
        } catch (e: Exception) {
            if (libBaseIsDebug) {
                e.printStackTrace()
            }
            null
        } as Boolean
        // Screen, status bar and navigation bar sizes are converted from px to dp before being
        // sent.
        return mapOf(
            "screenwidth" to web.pxToDp(deviceWidthHeight[0]),
            "screenheight" to web.pxToDp(deviceWidthHeight[1]),
            "os" to DeviceUtil.getPlatForm(),
            "uuid" to DeviceUtil.getDeviceId(),
            "vv" to apiVersion,
            "navigationBarHeight" to web.baseActivity.run { pxToDp(getNavigationBarHeight()) },
            "model" to DeviceUtil.getDeviceName(),
            "largeMode" to largeMode,
            "statusBarHeight" to web.pxToDp(web.baseActivity.getStatusBarHeight()),
            "IP" to DeviceUtil.getLocalIp(),
            "language" to web.webModel.languageCode
        ).toJson()
    }
}
