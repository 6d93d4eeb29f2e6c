/*
 * Passes a web page's scan request to a scanning activity and sends the outcome back as JSON.
 * `initState` must run before `handler`, because it registers the activity-result launcher on the
 * fragment. `handler` stores the caller's callback in a field, builds a Bundle from the optional
 * `title` and `overtime` fields, and launches the scan. The result lambda then maps the outcome to
 * a `status` of success, cancel, timeout or error. Only one callback is held, so a second scan
 * request made before the first returns replaces the first caller.
 */
package com.tortalix.libjsbridge.ability.extension

import android.os.Bundle
import androidx.activity.result.ActivityResultLauncher
import com.tortalix.libbase.base.util.toJson
import com.tortalix.libbase.base.util.toJsonObject
import com.tortalix.libjsbridge.WebFragment
import com.tortalix.libjsbridge.ability.parent.Ability
import com.tortalix.libjsbridge.activity.scan.XScanContract
import com.tortalix.libjsbridge.activity.scan.XScanPosition
import com.tortalix.libjsbridge.jsbridge.CallBackFunction
import com.tortalix.libjsbridge.util.libJsBridgeIsDebug

class ScanAbility(web: WebFragment) : Ability(web) {
    private lateinit var barcodeLauncher: ActivityResultLauncher<XScanPosition>
    /**
     * Set on each `handler` call and cleared by `clearState`; a scan result that arrives while
     * this is null is dropped.
     */
    private var callBackFunction: CallBackFunction? = null

    override fun clearState() {
        super.clearState()
        callBackFunction = null
    }

    override fun initState() {
        super.initState()
        // The result is handled by whichever callback is current when it arrives, not the one that
        // launched the scan.
        barcodeLauncher = this.web.registerForActivityResult(XScanContract()) { result ->
            callBackFunction?.onCallBack(
                if (result.isSuccess()) {
                    // Only a successful scan carries the scanned value, under `text`.
                    mapOf(
                        "text" to result.originValue, "status" to "success"
                    ).toJson()
                } else if (result.isCancel()) {
                    mapOf("status" to "cancel").toJson()
                } else if (result.isTimeOut()) {
                    mapOf("status" to "timeout").toJson()
                } else {
                    mapOf("status" to "error").toJson()
                })
        }
    }

    override fun getType(): Any = "winning.scan"

    override fun handler(data: String, type: String, function: CallBackFunction) {
        this.callBackFunction = function
        val bundle = Bundle()
        try {
            val json = data.toJsonObject()
            if (json.has("title")) {
                bundle.putString("TITLE_TIP", json.get("title").asString)
            }
            // timeout is given in seconds by the caller
            if (json.has("overtime")) {
                // Seconds are converted to milliseconds, so an `overtime` of 30 puts 30000 under
                // TIME_OUT.
                bundle.putLong("TIME_OUT", json.get("overtime").asLong * 1000)
            }
        } catch (e: Exception) {
            if (libJsBridgeIsDebug) {
                e.printStackTrace()
            }
        }
        barcodeLauncher.launch(XScanPosition(bundle))
    }
}
