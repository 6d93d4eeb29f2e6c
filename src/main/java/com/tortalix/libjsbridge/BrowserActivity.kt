/*
 * Hosts one WebFragment as a full page. bindView takes the url from the "args" extra and the map
 * params from the intent, puts them into a HashMap under "params", and commits the fragment into
 * activity_container. Page options come from the "jsonParams" string, which is parsed lazily into
 * a JSON object and defaults to an empty object. Window focus changes and screen capture requests
 * are passed to the fragment as system actions until onDestroy clears the reference.
 */
package com.tortalix.libjsbridge

import android.os.Bundle
import com.google.gson.JsonObject
import com.tortalix.libbase.base.BaseActivity
import com.tortalix.libbase.base.Tuple2
import com.tortalix.libbase.base.log.LogTag
import com.tortalix.libbase.base.log.XLog
import com.tortalix.libbase.base.util.getBooleanOrNull
import com.tortalix.libbase.base.util.libBaseIsDebug
import com.tortalix.libbase.base.util.nullTOEmpty
import com.tortalix.libbase.base.view.ToastManager
import com.tortalix.libjsbridge.databinding.ActivityFragmentBinding
import com.google.gson.JsonParser

class BrowserActivity : BaseActivity<ActivityFragmentBinding>(), IBrowser {
    /**
     * Parsed on first access only, so every option getter reads the same object.
     */
    private val jsonParamsObject: JsonObject by lazy {
        loadJsonParams(this)
    }

    private var webFragment: WebFragment? = null

    internal fun getJsonParams(): JsonObject {
        return jsonParamsObject
    }

    override fun hasStatusBar(): Boolean {
        return false
    }

    companion object {
        /**
         * Any failure ends in an empty JsonObject, such as missing params or text that is not a
         * JSON object. For example, "[1]" fails asJsonObject and yields {}, so every option falls
         * back to its default.
         */
        fun loadJsonParams(activity: BrowserActivity): JsonObject {
            try {
                val jsonParams = try {
                    // A failing lookup or a non-String value is caught here, so the log line still
                    // runs and parsing gets null.
                    activity.getMapParams(activity.intent)?.get("jsonParams") as String?
                } catch (e: Exception) {
                    if (libBaseIsDebug) {
                        e.printStackTrace()
                    }
                    null
                }
                XLog.d("页面入参${jsonParams}", LogTag.WEB)
                return JsonParser.parseString(jsonParams).asJsonObject
            } catch (e: Exception) {
                return JsonObject()
            }
        }
    }

    override fun bindView() {
        val url = intent?.getStringExtra("args")
        // Without a url, only a restored page goes on to build the fragment. Any other case shows
        // a toast, finishes after it and returns.
        if (url.isNullOrEmpty()) {
            // A restored page may come back without a url
            val isRestore = try {
                getMapParams(intent)?.get("IS_RESTORE") as Boolean?
            } catch (e: Exception) {
                if (libBaseIsDebug) {
                    e.printStackTrace()
                }
                null
            }
            if (isRestore != true) {
                ToastManager.showToast(this, "Url为空") {
                    finish()
                }
                return
            }
        }
        // A null url is passed as an empty string, and "jsParams" is forwarded as it is, possibly
        // null.
        val params = mapOf("url" to url.nullTOEmpty(), "IS_BROWSER" to true, "jsParams" to getMapParams(intent)?.get("jsParams"))
        val tuple = Tuple2(supportFragmentManager, classLoader)
        // Created through the manager's fragmentFactory with this classLoader, then cast to
        // WebFragment.
        val fragment = tuple.first.fragmentFactory.instantiate(tuple.second, WebFragment::class.java.name)
        fragment.arguments = Bundle().apply {
            putSerializable("params", HashMap(params))
        }
        val browserFragment = fragment as WebFragment
        tuple.first.beginTransaction().replace(R.id.activity_container, browserFragment, "").commit()
        webFragment = browserFragment
    }

    override fun isInputPanelResize(): Boolean {
        // True only when the key holds true, so an absent key means no resize.
        return getJsonParams().getBooleanOrNull("isAdpterInputPane") == true
    }

    override fun isClickDismissInputPanel(): Boolean {
        return getJsonParams().getBooleanOrNull("clickDismissInputPanelAble") == true
    }

    override fun isShowFloatHome(): Boolean {
        // Unlike the other options, an absent key gives true, so the float home shows unless the
        // key is set to false.
        return getJsonParams().getBooleanOrNull("isShowFloatHome") ?: true
    }

    override fun sendScreenCapture() {
        webFragment?.sendSystemAction("ScreenCapture")
    }

    override fun isKeepScreenOn() = getJsonParams().getBooleanOrNull("isKeepScreen") == true

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Forwards the new focus state, true or false, to the page.
        webFragment?.sendSystemAction("focusStatus", hasFocus)
    }

    override fun onDestroy() {
        // Cleared before super, so any later forward through the safe calls does nothing.
        webFragment = null
        super.onDestroy()
    }
}
