/*
 * Handles navigation requests from the page. These open links in the app or in an external viewer,
 * push or close pages, switch back-key interception, dispatch an app event and open the log
 * screen. Each branch parses the request JSON with toJsonObject itself. Only openLink without a
 * url replies through the callback; the other branches send no reply.
 */
package com.tortalix.libjsbridge.ability.base

import android.content.Intent
import android.net.Uri
import com.tortalix.libbase.base.route.navigationActivity
import com.tortalix.libbase.base.util.DeviceUtil
import com.tortalix.libbase.base.util.nullTOEmpty
import com.tortalix.libbase.base.util.toJsonObject
import com.tortalix.libjsbridge.BrowserActivity
import com.tortalix.libjsbridge.WebFragment
import com.tortalix.libjsbridge.ability.parent.Ability
import com.tortalix.libjsbridge.jsbridge.CallBackFunction
import com.tortalix.libjsbridge.util.openLink

class RouteAbility(web: WebFragment) : Ability(web) {
    /**
     * Six type names; handler has a branch for each one.
     */
    override fun getType(): Any? =
        arrayOf(
            "winning.openLink",
            "winning.page",
            "winning.interface",
            "winning.log",
            "winning.dispatchEvent",
            "winning.openBrowser"
        )

    override fun handler(data: String, type: String, function: CallBackFunction) {
        when (type) {
            "winning.interface" -> {
                val jsonData = data.toJsonObject()
                // Without the key, interception stays as it is. A value of true enables it and
                // false disables it.
                if (jsonData.has("backforward")) {
                    if (jsonData.getAsJsonPrimitive("backforward").asBoolean) {
                        web.interceptorBackEnable()
                    } else {
                        web.interceptorBackDisable()
                    }
                }
            }
            "winning.dispatchEvent" -> {
                // The raw data is wrapped by buildDisPatchEvent and posted with null as the second
                // argument.
                web.postAppEvent(WebFragment.buildDisPatchEvent(data), null)
            }
            "winning.openBrowser" -> {
                val jsonData = data.toJsonObject()
                if (jsonData.has("url")) {
                    val url = jsonData.getAsJsonPrimitive("url").asString
                    // Only urls starting with "http", which includes https, open through
                    // ACTION_VIEW. Anything else does nothing and sends no reply.
                    if (url.startsWith("http")) {
                        web.navigationActivity(
                            null, action = Intent.ACTION_VIEW, data = Uri.parse(jsonData.getAsJsonPrimitive("url").asString)
                        )
                        return
                    }
                }
            }
            "winning.openLink" -> {
                val jsonData = data.toJsonObject()
                if (jsonData.has("url")) {
                    val url = jsonData.getAsJsonPrimitive("url").asString
                    // The whole request string goes under both keys. BrowserActivity reads
                    // "jsonParams" for its options, and pageParameters returns "jsParams".
                    web.openLink(url, mapOf("jsonParams" to data.nullTOEmpty(), "jsParams" to data.nullTOEmpty()))
                    return
                } else {
                    function.onCallBack("无Url")
                }
            }
            "winning.log" -> {
                web.navigationActivity("${DeviceUtil.packageName}.module.home.activity.LogActivity")
            }
            "winning.page" -> {
                val jsonData = data.toJsonObject()
                // The type must be exactly "push" or "present" and pageUrl must be present.
                // Anything else, including a missing key, goes back instead.
                if (jsonData.has("type") && jsonData.has("pageUrl") && (jsonData.getAsJsonPrimitive("type")
                        .asString == "push" || jsonData.getAsJsonPrimitive("type").asString == "present")
                ) {
                    web.openLink(jsonData.getAsJsonPrimitive("pageUrl").asString)
                } else {
                    // Passes whether the page is hosted in BrowserActivity.
                    web.onBack(web.baseActivity is BrowserActivity)
                }
            }
        }
    }
}
