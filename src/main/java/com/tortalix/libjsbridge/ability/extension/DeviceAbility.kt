/*
 * DeviceAbility handles web-page bridge calls about the device: key-value storage, location, phone
 * calls, screen orientation and size, keyboard height and saving images to the album. getType
 * lists the action names it accepts. handler parses the request data into a JSON object once and
 * then branches on the action name. Some branches answer through the CallBackFunction; others only
 * change app or device state and send no reply. The keyboard and location listeners stay
 * registered until a result arrives or clearState clears them.
 */
package com.tortalix.libjsbridge.ability.extension

import android.content.pm.ActivityInfo
import android.view.WindowManager
import com.google.gson.JsonObject
import com.tortalix.libbase.base.util.DeviceUtil
import com.tortalix.libbase.base.util.EncryptUtil
import com.tortalix.libbase.base.util.SharePreferenceUtil
import com.tortalix.libbase.base.util.call
import com.tortalix.libbase.base.util.nullTOEmpty
import com.tortalix.libbase.base.util.openSystemSetting
import com.tortalix.libbase.base.util.toJson
import com.tortalix.libbase.base.util.toJsonObject
import com.tortalix.libjsbridge.WebFragment
import com.tortalix.libjsbridge.ability.parent.Ability
import com.tortalix.libjsbridge.bean.LocationResult
import com.tortalix.libjsbridge.jsbridge.CallBackFunction
import com.tortalix.libjsbridge.util.LocationHelper
import com.tortalix.libjsbridge.util.saveImageIntoCamera
import com.tortalix.libmmcpapi.api.util.ImageHelper

/**
 * 设备相关视图
 *
 **/
class DeviceAbility(webFragment: WebFragment) : Ability(webFragment) {
    /**
     * "winning.phonecall" and "winning.phoneCall" are separate names, handled by separate branches
     * that read different parameter keys.
     */
    override fun getType(): Any? =
        arrayOf("winning.rotateScreen",
            "winning.phonecall",
            "winning.devicePermissionS",
            "winning.storesave",
            "winning.storeget",
            "winning.storeremove",
            "winning.netState",
            "winning.location",
            "winning.phoneCall",
            "winning.homeWebPageHeight",
            "winning.startMonitorKeyboard",
            "winning.startMonitorSystemAction",
            "winning.saveToAlbum",
            "winning.startScreenSizeListener")

    override fun handler(data: String, type: String, function: CallBackFunction) {
        // Parsed before dispatch, so every branch reads its parameters from this one object.
        val gson = data.toJsonObject()
        when (type) {
            "winning.netState" ->
                function.onCallBack(DeviceUtil.getNetWorkState().value)

            "winning.startScreenSizeListener" -> {
                web.run {
                    // The screen-size listener is turned on with a fixed true; the request data is
                    // not read here.
                    registerScreenSize(true)
                }
            }

            "winning.startMonitorKeyboard" -> {
                // Only on pads is the window set to resize for the soft keyboard; other devices
                // keep their current input mode.
                if (DeviceUtil.getDeviceType() == DeviceUtil.DeviceType.PAD) {
                    web.baseActivity.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
                }

                // Each call replaces any earlier keyboard listener. Height is the root view height
                // minus the received value minus the navigation bar height, e.g. 2000 - 1200 - 100
                // = 700.
                web.baseActivity.registerPanelStateListener = {
                    val keyboardHeight =
                        this@DeviceAbility.web.baseActivity.vBinding.root.height - it - this@DeviceAbility.web.baseActivity.getNavigationBarHeight()
                    this@DeviceAbility.web.sendEvent(JsonObject().apply {
                        addProperty("keyboardHeight", keyboardHeight)
                        // status is true only when the computed height is above 15, so 700 reports
                        // true.
                        addProperty("status", keyboardHeight > 15)
                    }, "keyboard")
                }
            }

            "winning.storeget" -> {
                if (gson.has("key")) {
                    // A key that was never stored yields the default "", so the page gets an empty
                    // string instead of an error.
                    var value = SharePreferenceUtil.preferences.getString(gson.get("key").asString, "").nullTOEmpty()
                    //设置了随机密钥时，存储的值已加密
                    if (SharePreferenceUtil.randomKey.isNotEmpty()) {
                        value = EncryptUtil.decryptStringAES(value, SharePreferenceUtil.randomKey).nullTOEmpty()
                    }
                    // A reply is sent only when "key" is present; otherwise the page gets no
                    // callback.
                    function.onCallBack(value)
                }
            }

            "winning.devicePermissionS" -> {
                web.openSystemSetting()
            }

            "winning.location" -> {
                // coordsys is optional and is passed as null when absent.
                getLocation(function, if (gson.has("coordsys")) gson.get("coordsys").asString else null)
            }

            "winning.storeremove" -> {
                // Only the key names of the request are used; their values are ignored.
                SharePreferenceUtil.clear(gson.keySet())
            }

            "winning.saveToAlbum" -> {
                // Without "source", the page gets bool false with a parameter error description
                // and nothing else runs.
                if (!gson.has("source")) {
                    val gsonRes = JsonObject()
                    gsonRes.addProperty("bool", false)
                    gsonRes.addProperty("desc", "参数不正确")
                    function.onCallBack(gsonRes.toString())
                    return
                }
                // Any source containing "http" is downloaded first and the download result is
                // saved. Any other value is passed on as a local path.
                if (gson.get("source").asString.contains("http")) {
                    ImageHelper.downloadImage(web.baseActivity, gson.get("source").asString) {
                        isSaved(it, function)
                    }
                } else isSaved(gson.get("source").asString, function)

            }

            "winning.homeWebPageHeight" -> {
                if (gson.has("height")) {
                    // Ignored when no resize callback is registered.
                    web.resizeWebViewHeightCallback?.invoke(gson.get("height").asInt)
                }
            }

            "winning.startMonitorSystemAction" -> web.registerScreenMonitor(if (gson.has("isMonitor")) gson.get("isMonitor").asBoolean else true)

            "winning.phoneCall" -> {
                // This variant reads the key "phoneNumber", while "winning.phonecall" reads
                // "phonenum".
                val phoneNumber = gson.get("phoneNumber").asString
                callPhone(phoneNumber)
            }

            "winning.phonecall" -> {
                if (gson.has("phonenum")) {
                    val phoneNumber = gson.get("phonenum").asString
                    callPhone(phoneNumber)
                }
            }

            "winning.storesave" -> {
                gson.keySet().forEach {
                    // Each top-level entry is stored asynchronously, with its value taken as a
                    // string.
                    SharePreferenceUtil.putAsync(it, gson.get(it).asString)
                }
            }

            "winning.rotateScreen" -> {
                if (gson.has("landscape"))
                    // Nothing happens when "landscape" is missing.
                    rotateScreen(gson.get("landscape").asBoolean)
            }
        }
    }

    private fun isSaved(path: Any, function: CallBackFunction) {
        // path is typed Any, so both the download result and a plain string reach the same save
        // call.
        val bool = saveImageIntoCamera(web.baseActivity, data = path)
        val jsonRes = JsonObject()
        jsonRes.addProperty("bool", bool)
        // desc is empty on success and a failure message otherwise.
        jsonRes.addProperty("desc", if (bool) "" else "保存失败")
        function.onCallBack(jsonRes.toString())
    }

    //旋转屏幕
    private fun rotateScreen(isLandscape: Boolean) {
        // false selects portrait and true selects landscape.
        val requestedOrientation = if (!isLandscape) ActivityInfo.SCREEN_ORIENTATION_PORTRAIT else ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        // Skipped when the fragment has no activity.
        web.activity?.let {
            DeviceUtil.setScreenOrientation(it, requestedOrientation)
        }
    }

    //通信方法
    private fun callPhone(phone: String) {
        web.activity?.call(phone)
    }

    /**
     * 调取设备当前位置信息
     * @param function CallBackFunction
     * @param data String
     */
    private fun getLocation(function: CallBackFunction, data: String?) {
        // The location request always starts on the UI thread.
        web.baseActivity.runOnUiThread {
            requestLocation(function, data)
        }
    }

    override fun clearState() {
        // Stops location updates and drops the keyboard listener before the base class clears its
        // own state.
        LocationHelper.stop()
        web.baseActivity.registerPanelStateListener = null
        super.clearState()
    }

    private var locationListener: ((LocationResult) -> Unit)? = null

    private fun requestLocation(function: CallBackFunction, data: String?) {
        // One-shot listener: after the first result it replies once and unhooks itself from
        // LocationHelper, so later results are not forwarded. A newer request replaces it.
        locationListener = object : Function1<LocationResult, Unit> {
            override fun invoke(result: LocationResult) {
                function.onCallBack(result.toJson())
                LocationHelper.listener = null
                locationListener = null
            }

        }
        LocationHelper.listener = locationListener
        // The listener is registered before the request starts, so it is in place for the first
        // result.
        LocationHelper.getReLocation(data)
    }

}
