/*
 * Hosts a web page in a WebView, configures the view, installs the chrome and page clients plus a
 * set of bridge abilities, and then loads a URL assembled from fragment parameters and stored
 * preferences. Data goes to the page through the sendEvent overloads, which wrap a payload as
 * {"name","data"} JSON and call a bridge handler on the UI thread; sendFile and sendWiNTALKEvent
 * use their own handlers. Back presses pass through onBack and checkBackPass, which may hand the
 * press to the page instead of closing. Flags for back interception, screen monitoring and
 * screen-size polling are shared between the bridge-facing setters and lifecycle callbacks, and
 * onDestroyView undoes bindView before the WebView is destroyed.
 */
package com.tortalix.libjsbridge

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.CookieManager
import android.webkit.WebSettings
import android.webkit.WebStorage
import androidx.activity.OnBackPressedCallback
import androidx.lifecycle.lifecycleScope
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.tortalix.libbase.base.BaseFragment
import com.tortalix.libbase.base.log.LogTag
import com.tortalix.libbase.base.log.XLog
import com.tortalix.libbase.base.state.XResult
import com.tortalix.libbase.base.Tuple2
import com.tortalix.libbase.base.util.DeviceUtil
import com.tortalix.libjsbridge.util.getPhysicalWidthHeight
import com.tortalix.libbase.base.util.EncryptUtil
import com.tortalix.libbase.base.util.FontScaleManager
import com.tortalix.libbase.base.util.SharePreferenceUtil
import com.tortalix.libbase.base.util.dpToPx
import com.tortalix.libbase.base.util.getBooleanOrNull
import com.tortalix.libbase.base.util.nullTOEmpty
import com.tortalix.libbase.base.util.parseJson
import com.tortalix.libbase.base.util.toJson
import com.tortalix.libjsbridge.ability.base.InfoAbility
import com.tortalix.libjsbridge.ability.base.RequestAbility
import com.tortalix.libjsbridge.ability.base.RouteAbility
import com.tortalix.libjsbridge.ability.base.ToastAbility
import com.tortalix.libjsbridge.ability.extension.AgoraAbility
import com.tortalix.libjsbridge.ability.extension.CaAbility
import com.tortalix.libjsbridge.ability.extension.DeviceAbility
import com.tortalix.libjsbridge.ability.extension.DocumentAbility
import com.tortalix.libjsbridge.ability.extension.DocumentScanAbility
import com.tortalix.libjsbridge.ability.extension.FaceDetectionAbility
import com.tortalix.libjsbridge.ability.extension.MMCPRecordAbility
import com.tortalix.libjsbridge.ability.extension.MultipartFormAbility
import com.tortalix.libjsbridge.ability.extension.PictureAbility
import com.tortalix.libjsbridge.ability.extension.RecordAbility
import com.tortalix.libjsbridge.ability.extension.RobotAbility
import com.tortalix.libjsbridge.ability.extension.ScanAbility
import com.tortalix.libjsbridge.ability.extension.Speech2Ability
import com.tortalix.libjsbridge.ability.extension.WinTalkAbility
import com.tortalix.libjsbridge.databinding.FragmentWebBinding
import com.tortalix.libjsbridge.model.WebModel
import com.tortalix.libjsbridge.ui.IUIHandler
import com.tortalix.libjsbridge.ui.WebUIHandler
import com.tortalix.libjsbridge.util.MediaType
import com.tortalix.libjsbridge.webclient.XChromeClient
import com.tortalix.libjsbridge.webclient.XWebClient
import com.tortalix.libmmcpapi.api.util.truncateLogContent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel
import java.io.File

class WebFragment : BaseFragment<FragmentWebBinding>() {
    /**
     * Koin-provided model that supplies the watermark, user agent suffix, URL formatting,
     * cloud-URL checks and the upload result flow used below.
     */
    internal val webModel: WebModel by viewModel()

    /**
     * Files put here are deleted in onDestroyView; a null value only produces a log line with null
     * path and result.
     */
    internal val hashMapFile = HashMap<String, File?>()

    /**
     * Holds the screen-size polling coroutine so that a new registration or view destruction can
     * cancel it.
     */
    private var screenJob: Job? = null
    /**
     * Set by setIntercept, read through getIntercept and reset to null in onDestroyView.
     */
    private var abilityIntercept: ((url: String, params: String) -> String)? = null


    fun interceptorBackDisable() {
        isBackInterceptor = false
    }

    fun interceptorBackEnable() {
        isBackInterceptor = true
    }

    /**
     * Returns true only when the fragment should really leave. With interception on and isForce
     * false it sends {"back":true} as a backAction event and returns false; isForce true skips
     * both checks and always returns true.
     */
    private fun checkBackPass(isForce: Boolean): Boolean {
        if (isBackInterceptor && isForce.not()) {
            sendEvent(mapOf("back" to true), "backAction")
            XLog.d("拦截返回", LogTag.WEB)
            return false
        }
        // When isShow() reports true, this back press only dismisses the loading view.
        if (isShow() && isForce.not()) {
            disMissLoadingView()
            return false
        }
        return true
    }


    /**
     * Set to true in loadUrl and never reset to false in this class, so once a cloud URL is loaded
     * it stays true for the fragment's life.
     */
    internal var isCloudUrl = false
        private set
    /**
     * Same one-way rule as isCloudUrl, driven by the isCloud query markers in loadUrl.
     */
    internal var isCloudRequest = false
        private set
    /**
     * Gates sendSystemAction; changed only through registerScreenMonitor.
     */
    private var isRegisterScreenAndBackground = false
    private var isRegisterScreenSize = false
    /**
     * When true, a non-forced back press is forwarded to the page as an event.
     */
    private var isBackInterceptor = false

    var resizeWebViewHeightCallback: ((height: Int) -> Unit)? = null

    /**
     * Created on first access; bindView touches it through the title setup or the chrome client,
     * and onDestroyView releases it.
     */
    private val uiHandler: IUIHandler by lazy {
        WebUIHandler(this@WebFragment)
    }

    private val xChromeClient: XChromeClient by lazy {
        XChromeClient(uiHandler, webModel)
    }

    /**
     * Passing true to clearCache also removes disk cache files. Used by loadUrl when clearCache is
     * requested, by reload with a new URL and by onDestroyView when IS_CLEAR_CACHE is set.
     */
    private fun clearCache() {
        vBinding.web.clearHistory()
        vBinding.web.clearCache(true)
        vBinding.web.clearFormData()
    }

    /**
     * Enabled from construction, but only added to the dispatcher in bindView when IS_BROWSER is
     * true; adding it with viewLifecycleOwner removes it when the view is destroyed.
     */
    internal val onBackPressedCallback: OnBackPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            XLog.d("返回事件触发", LogTag.OTHER)
            if (isEnabled) {
                onBack()
            }
        }
    }

    /**
     * Steps run in this order: stop the page, pause, drop children, detach from the parent, then
     * destroy.
     */
    private fun safeDestroyWebView() {
        val web = vBinding.web

        // 停止音频播放
        stopWebAudioPlayback()

        // 1. 先暂停 WebView
        web.onPause()

        // 2. 移除所有子 View
        web.removeAllViews()

        // 3. 从父容器中移除
        val parent = web.parent
        if (parent is ViewGroup) {
            parent.removeView(web)
        }

        // 4. 投递到消息队列后再 destroy
        web.post {
            web.destroy()
        }
    }


    /**
     * Loading a blank page replaces the current document, which ends any media it was playing;
     * exceptions are logged and not rethrown.
     */
    private fun stopWebAudioPlayback() {
        try {
            // 可选：加载空白页清理资源
            vBinding.web.loadUrl("about:blank")
        } catch (e: Exception) {
            XLog.e("停止WebView音频播放异常: ${e.message}", LogTag.OTHER)
        }
    }

    /**
     * Runs setup in order: orientation, back button or title, watermark and back callback,
     * hardware acceleration, WebView settings, clients, the large-data JS interface, the first
     * loadUrl, then ability registration.
     */
    @SuppressLint("SetJavaScriptEnabled")
    override fun bindView() {
        // 修改强制竖屏. 如果jsonParams 没有 isLandscape 字段, 则默认横竖屏
        val isLandscape = jsonParams.getBooleanOrNull("isLandscape") == true
        // Example: {"isLandscape":true} forces landscape; false or a missing key falls back to
        // DeviceUtil's default orientation.
        val orientation = if (isLandscape) {
            ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        } else {
            DeviceUtil.getDefaultOrientation()
        }
        DeviceUtil.setScreenOrientation(requireActivity(), orientation)
        // 横屏显示返回按钮
        if (jsonParams.getBooleanOrNull("isLandscape") == true) {
            vBinding.ivBack.visibility = View.VISIBLE
            vBinding.ivBack.setOnClickListener {
                onBack(true)
            }
        } else {
            vBinding.ivBack.visibility = View.GONE
            uiHandler.customTitle(jsonParams)
        }
        activity?.apply {
            if (this is BrowserActivity) {
                vBinding.watermark.visibility = View.GONE
                vBinding.watermark.setWaterMark(webModel.waterMark, requireActivity())
            }
            // The system back callback is wired only when mapParams carries IS_BROWSER = true.
            if (mapParams?.get("IS_BROWSER") as Boolean? == true) {
                onBackPressedDispatcher.addCallback(
                    viewLifecycleOwner,
                    onBackPressedCallback
                )
            }
        }
        // Turns on window-level hardware acceleration before the WebView draws.
        val flagHardwareAccelerated = WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
        requireActivity().window.setFlags(flagHardwareAccelerated, flagHardwareAccelerated)
        val settings = vBinding.web.settings
        // 允许访问文件
        settings.allowFileAccess = true
        //数据库存储API是否可用；
        settings.databaseEnabled = true
        //打开本地数据库存储权限
        settings.domStorageEnabled = true
        //支持javascript脚本；
        settings.javaScriptEnabled = true
        //扩大比例的缩放，开启或者关闭WebView中的缩放功能
        settings.builtInZoomControls = true
        settings.setSupportZoom(true)
        //设置是否显示WebView界面的缩放工具
        settings.displayZoomControls = false

        //设置WebView中内容显示版面，设置WebView调整版面以适应页面的大小。
        //useWideViewPort，会把页面充满整个网页宽
        settings.useWideViewPort = true
        //loadWithOverviewMode，会把页面适配屏幕并缩小显示。
        settings.loadWithOverviewMode = true

        //设置页面的版式，Normal代表普通的，SINGLE_COLUMN代表单列的；HTML页面排版的时候是双列的，TextReview导致了看到的页面很窄，而且要左右滑动才能看全；
        //SINGLE_COLUMN这个设置，就是让文本的宽度，固定到跟你的屏幕宽一样。他本身的原理，就是强制css设置text-wrap=wrap。
        settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN

        // 字体大小
        val textZoom = FontScaleManager.getWebViewTextZoom()
        // Only a positive zoom is applied; zero or negative keeps the WebView's own text zoom.
        if (textZoom > 0) {
            settings.textZoom = textZoom
        }
        // The model's suffix is appended directly, with no separator added here.
        settings.userAgentString = settings.userAgentString + webModel.userAgent
        XLog.d("userAgent:${settings.userAgentString}", LogTag.WEB)
        // The chrome client is given this fragment first and is then installed on the WebView.
        xChromeClient.registerContract(this)
        vBinding.web.webChromeClient = xChromeClient

        vBinding.web.webViewClient = XWebClient(uiHandler, vBinding.web)

        // Exposes LargeDataReader to page scripts under the name BigDataBridge; clearLargeData in
        // onDestroyView clears its data.
        vBinding.web.addJavascriptInterface(vBinding.web.LargeDataReader(), "BigDataBridge")

        loadUrl()
        // Each ability gets this fragment and registers itself; onDestroyView removes all handlers
        // through unRegisterAllHandler.
        arrayOf(
            DeviceAbility(this),
            InfoAbility(this),
            PictureAbility(this),
            RecordAbility(this),
            RequestAbility(this),
            RouteAbility(this),
            ToastAbility(this),
            ScanAbility(this),
            DocumentAbility(this),
            Speech2Ability(this),
            MultipartFormAbility(this),
            FaceDetectionAbility(this),
            CaAbility(this),
            RobotAbility(this),
            WinTalkAbility(this),
            MMCPRecordAbility(this),
            DocumentScanAbility(this),
            AgoraAbility(this)
        ).forEach { it.register() }


    }

    fun getIntercept(): ((url: String, params: String) -> String)? {
        return abilityIntercept
    }

    /**
     * Computed again on each read, with no caching. Inside BrowserActivity it returns that
     * activity's params; otherwise it parses mapParams["jsonParams"], and a missing or invalid
     * string throws inside runCatching, is logged and yields an empty JsonObject.
     */
    val jsonParams: JsonObject
        // 获取jsonParams
        get() {
            if (activity != null && activity is BrowserActivity) {
                return (activity as BrowserActivity).getJsonParams()
            }
            return runCatching {
                val jsonParamsStr = mapParams?.get("jsonParams") as String?
                XLog.d("页面入参${jsonParamsStr}", LogTag.WEB)
                jsonParamsStr!!.parseJson().asJsonObject
            }.onFailure {
                XLog.e("解析页面入参异常: ${it.message}", LogTag.WEB)
            }.getOrNull() ?: JsonObject()
        }

    /**
     * Precedence: jsonParams isShowStatusBar, then mapParams statusBar, then the IS_BROWSER flag;
     * with none of them set the result is false.
     */
    override fun hasStatusBar(): Boolean {

        val result =
            jsonParams.getBooleanOrNull("isShowStatusBar") ?: (mapParams?.get("statusBar") as Boolean?)
        if (result != null) {
            return result
        }
        return mapParams?.get("IS_BROWSER") as Boolean? == true
    }

    override fun isPadCompatible(): Boolean = false

    fun isRegisterScreenMonitor(): Boolean {
        return isRegisterScreenAndBackground
    }

    /**
     * An explicit url argument wins over mapParams["url"]. webModel.paramsInterceptor runs before
     * every load, including the early-return branches.
     */
    internal fun loadUrl(url: String? = null) {
        webModel.paramsInterceptor(this)
        val windowParams = url ?: mapParams?.get("url") as String?
        if (windowParams?.contains("about:blank") == true) {
            XLog.d("加载空白页:${windowParams}", LogTag.WEB)
            vBinding.web.loadUrl("file:///android_asset/empty.html")
            return
        }

        // 如果是file开头, 则直接返回加载
        if (windowParams?.startsWith("file:///") == true) {
            showLoadingView("加载中")
            XLog.d("网页地址:${windowParams}", LogTag.WEB)
            vBinding.web.loadUrl(windowParams)
            return
        }

        // A non-empty formatted URL is stored as RESTORE_WEB_URL. An empty one restores the last
        // stored value and decrypts it with randomKey when that key is non-empty.
        val baseUrl = webModel.formatUrl(windowParams)
        var windowUrl: String

        if (baseUrl.isNotEmpty()) {
            windowUrl = baseUrl
            SharePreferenceUtil.putSync("RESTORE_WEB_URL", windowUrl)
        } else {
            windowUrl =
                SharePreferenceUtil.preferences.getString("RESTORE_WEB_URL", "").nullTOEmpty()
            if (SharePreferenceUtil.randomKey.isNotEmpty()) {
                windowUrl =
                    EncryptUtil.decryptStringAES(windowUrl, SharePreferenceUtil.randomKey)
                        .nullTOEmpty()
            }
        }

        // W_FLOW and W_SEQ are read and decrypted the same way; empty values stay empty and add
        // nothing to the URL.
        var wFlowStr =
            SharePreferenceUtil.preferences.getString("W_FLOW", "").nullTOEmpty()
        if (SharePreferenceUtil.randomKey.isNotEmpty()) {
            wFlowStr =
                EncryptUtil.decryptStringAES(wFlowStr, SharePreferenceUtil.randomKey)
                    .nullTOEmpty()
        }
        wFlowStr = if (wFlowStr.isNotEmpty()) "W-FLOW=$wFlowStr" else wFlowStr.nullTOEmpty()
        var wSeqStr =
            SharePreferenceUtil.preferences.getString("W_SEQ", "").nullTOEmpty()
        if (SharePreferenceUtil.randomKey.isNotEmpty()) {
            wSeqStr =
                EncryptUtil.decryptStringAES(wSeqStr, SharePreferenceUtil.randomKey)
                    .nullTOEmpty()
        }
        wSeqStr = if (wSeqStr.isNotEmpty()) "W-SEQ=$wSeqStr" else wSeqStr.nullTOEmpty()
        val regex = if (windowUrl.contains("?")) {
            "&"
        } else {
            "?"
        }
        if (wFlowStr.isNotEmpty()) {
            windowUrl += regex + wFlowStr
            if (wSeqStr.isNotEmpty()) {
                windowUrl += "&$wSeqStr"
            }
        } else if (wSeqStr.isNotEmpty()) {
            windowUrl += regex + wSeqStr
        }

        showLoadingView("加载中")
        XLog.d("网页地址:${windowUrl}", LogTag.WEB)
        // Marked as a cloud URL only when the model's own base is not a cloud base but this URL is
        // one.
        if (!webModel.isCloudBaseUrl() && webModel.isCloudBaseUrl(windowUrl)) {
            isCloudUrl = true
        }

        // A plain substring test, so any of these markers anywhere in the URL, including the path,
        // sets the flag.
        if (windowUrl.contains("isCloud=1") || windowUrl.contains("isCloud=true") || windowUrl.contains(
                "isCloud=yes"
            )
        ) {
            isCloudRequest = true
        }
        //重新加载前清楚本地缓存
        if (jsonParams.getBooleanOrNull("clearCache") == true) {
            clearCache()
        }
        vBinding.web.loadUrl(windowUrl)
    }

    override fun observer() {
        super.observer()
        // On a successful upload tuple it calls sendFile with type REQUEST and the first value as
        // localPath. Status is "success" when the second value, the URL, is non-empty and "error"
        // otherwise; FAIL or null results send nothing.
        webModel.uploadResultState.xCollect { it.run {
            onSuccess { tuple ->
                tuple?.let {
                    when (val result = data) {
                        is XResult.FAIL<*>, null -> {}
                        is XResult.SUCCESS<Tuple2<String, String?>> -> {
                            result.data?.let { pair ->
                                sendFile(
                                    MediaType.REQUEST,
                                    pair.first.nullTOEmpty(),
                                    if (pair.second.isNullOrEmpty()) "error" else "success",
                                    url = pair.second.nullTOEmpty()
                                )
                            }
                        }
                    }
                }
            }
        } }
    }

    // 推荐返回事件调用本方法
    internal fun onBack(isForce: Boolean = false) {
        // If checkBackPass allows leaving, pads call onPadBack and other devices finish the
        // activity.
        XLog.d("返回事件触发1", LogTag.OTHER)
        if (checkBackPass(isForce)) {
            if (DeviceUtil.getDeviceType() == DeviceUtil.DeviceType.PAD) {
                onPadBack()
            } else {
                activity?.finish()
            }
        }
    }


    /**
     * Teardown runs before super: bridge handlers, large data, temporary files, loading view,
     * interceptor, UI handler, optional cache clear, screen polling, orientation, and finally the
     * WebView.
     */
    override fun onDestroyView() {
        vBinding.web.unRegisterAllHandler()
        vBinding.web.clearLargeData()
        // Each file deletion is logged with its path and the boolean result of delete().
        hashMapFile.forEach {
            XLog.d("文件删除:${it.value?.absolutePath}:${it.value?.delete()}", LogTag.OTHER)
        }
        hashMapFile.clear()
        disMissLoadingView()
        abilityIntercept = null
        uiHandler.release()
        if (mapParams?.get("IS_CLEAR_CACHE") as Boolean? == true) {
            clearCache()
        }
        // Sets the polling flag to false and cancels the running job.
        registerScreenSize(false)
        screenJob?.cancel()
        // Undoes the orientation that bindView forced.
        DeviceUtil.setScreenOrientation(
            requireActivity(),
            ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        )
        safeDestroyWebView()
        super.onDestroyView()
    }

    override fun onEvent(tag: String?, data: Any?) {
        // A null tag becomes empty and matches no branch. Only the branches listed below send
        // anything, and any other tag is ignored.
        val code = tag.nullTOEmpty()
        when {
            code == "largeMode" -> {
                // The stored value is decrypted when randomKey is set and parsed strictly: "true"
                // gives true, while "TRUE", "" or undecryptable data give false. The result is
                // sent as {"largeMode":bool} under the name largeMode.
                var isLarge =
                    SharePreferenceUtil.preferences.getString(code, "")
                        .nullTOEmpty()
                if (SharePreferenceUtil.randomKey.isNotEmpty()) {
                    isLarge =
                        EncryptUtil.decryptStringAES(isLarge, SharePreferenceUtil.randomKey)
                            .nullTOEmpty()
                }
                sendEvent(mapOf(code to (isLarge.toBooleanStrictOrNull() ?: false)).toJson().parseJson(), code)
            }

            // Tags built by buildDisPatchEvent have the marker stripped, and the remaining text is
            // sent as the complete raw payload, without a name wrapper.
            code.contains("&dispatchEvent") -> sendEvent(code.replace("&dispatchEvent", ""))

            // For these two, the whole tag string is forwarded raw as the payload.
            code.contains("meetingEnd") -> sendEvent(code)
            code.contains("homeAutoPlay") -> sendEvent(code)

        }
    }

    override fun onPause() {
        super.onPause()
        // Sends a background system action, but only when screen monitoring is registered.
        sendSystemAction("background")
    }

    override fun onResume() {
        super.onResume()
        sendSystemAction("foreground")
    }

    /**
     * Both onStart and onResume send foreground, so a stopped fragment that returns emits it
     * twice.
     */
    override fun onStart() {
        super.onStart()
        sendSystemAction("foreground")
    }

    internal fun registerScreenMonitor(isMonitor: Boolean) {
        isRegisterScreenAndBackground = isMonitor
    }

    /**
     * Any earlier polling job is cancelled first. When enabled, a Default-dispatcher loop waits 3
     * s, then every 3 s adds the status and navigation bar heights to the visible frame height and
     * compares the sum with the physical height. Example: physical 2400 px, 20 dp = 60 px,
     * measured 2000 gives 2000 < 2340, so status is true.
     */
    internal fun registerScreenSize(isListener: Boolean) {
        this.isRegisterScreenSize = isListener
        screenJob?.cancel()
        if (this.isRegisterScreenSize) { // 注册
            val fragment = this
            fragment.screenJob =
                this@WebFragment.lifecycleScope.launch(Dispatchers.Default) {
                    // Returns early when the flag was already cleared before the coroutine began.
                    if (!fragment.isRegisterScreenSize) return@launch
                    delay(3000L)


                    while (true) {
                        val activity: Activity? = fragment.activity
                        if (activity != null) {
                            // 计算可用窗口差值
                            val displayFrame = Rect()
                            (fragment).baseActivity.vBinding.root.getWindowVisibleDisplayFrame(
                                displayFrame
                            )
                            // 计算实际高度
                            var currentScreenHeight =
                                Math.abs(displayFrame.bottom - displayFrame.top)
                            currentScreenHeight += (fragment).baseActivity.getStatusBarHeight()
                            currentScreenHeight += (fragment).baseActivity.getNavigationBarHeight()
                            val systemScreenHeight = (DeviceUtil
                                .getPhysicalWidthHeight(activity))[1]
                            val json = JsonObject()
                            json.addProperty("extra", "$currentScreenHeight : $systemScreenHeight")
                            json.addProperty("status", currentScreenHeight < systemScreenHeight - fragment.dpToPx(20))
                            (fragment).sendEvent(json, "isFloatWindow")
                            XLog.d(
                                "screenHeight = $currentScreenHeight\nsystemScreenHeight = $systemScreenHeight",
                                LogTag.APP
                            )
                        }
                        // The flag is checked after each report; cancellation also stops the loop
                        // at the next delay.
                        if (!fragment.isRegisterScreenSize) return@launch
                        delay(3000L)
                    }
                }
        }
    }

    /**
     * Does nothing when detached. With no URL it reloads the current page; with a URL it clears
     * the cache, waits 200 ms and then runs the full loadUrl path for that URL.
     */
    fun reload(url: String? = null) {
        if (activity == null) return
        if (url == null) {
            vBinding.web.reload()
        } else {
            clearCache()
            this@WebFragment.lifecycleScope.launch {
                // 预留 webview reset time.
                delay(200)
                loadUrl(url)
            }
        }
    }

    fun sendFile(
        type: MediaType,
        localPath: String,
        status: String = "",
        process: String = "",
        duration: String = "",
        url: String = "", data: JsonObject? = null
    ) {
        // A non-null data argument replaces the generated object entirely, so localPath and the
        // other arguments are then ignored. Empty strings are left out: sendFile(type, "/a.jpg",
        // status = "success") gives data {"localPath":"/a.jpg","status":"success"}.
        val json = JsonObject().let {
            it.addProperty("type", type.value)
            it.add("data", data ?: JsonObject().apply {
                addProperty("localPath", localPath)
                if (process.isNotEmpty()) addProperty("process", process)
                if (status.isNotEmpty()) addProperty("status", status)
                if (duration.isNotEmpty()) addProperty("duration", duration)
                if (url.isNotEmpty()) addProperty("url", url)
            })
            it
        }.toString()
        // The log text is cut to 2048 characters so that large payloads stay readable.
        XLog.d(
            "sendFile ${
                json.truncateLogContent(2048)
            }",
            LogTag.WEB
        )
        // The page's reply is ignored; this call does not hop to the UI thread, unlike sendEvent.
        vBinding.web.callHandler("winning.localFile", json) {
        }
    }

    /**
     * Does nothing unless screen monitoring is registered; the timestamp is epoch milliseconds.
     */
    internal fun sendSystemAction(action: String, status: Boolean? = null) {
        if (isRegisterScreenMonitor()) {
            sendEvent(JsonObject().apply {
                addProperty("timeStamp", System.currentTimeMillis())
                addProperty("action", action)
                status?.let { addProperty("action", status) }
            }, "systemAction")
        }
    }

    fun sendWiNTALKEvent(json: Any) {
        // Wraps the data as {"name":"WinTalk","data":json} on the UI thread. It is skipped when
        // the fragment is no longer added or has no view.
        activity?.runOnUiThread {
            if (isAdded && view != null) {
                XLog.d("winning.winTalkEvent:${json.toJson()}:${vBinding.web.url}", LogTag.OTHER)
                vBinding.web.callHandler(
                    "winning.WiNTALK",
                    mapOf(
                        "name" to "WinTalk",
                        "data" to json
                    ).toJson()
                ) {
                    XLog.d("winTalkEvent$it", LogTag.APP)
                }
            }
        }
    }


    /**
     * The String overload puts json in as a string value, so the page receives quoted text; the
     * Map overload round-trips through JSON so that data arrives as an object. Example:
     * sendEvent(mapOf("back" to true), "backAction") gives
     * {"name":"backAction","data":{"back":true}}.
     */
    fun sendEvent(json: String, name: String, sse: Boolean) {
        sendEvent(mapOf("name" to name, "data" to json).toJson(), sse)
    }

    fun sendEvent(json: Map<String, Any?>, name: String, sse: Boolean = false) {
        sendEvent(mapOf("name" to name, "data" to json.toJson().parseJson()).toJson(), sse)
    }

    fun sendEvent(json: JsonElement, name: String, sse: Boolean = false) {
        sendEvent(mapOf("name" to name, "data" to json).toJson(), sse)
    }

    /**
     * 发送事件, 通过jsonString 进行透传给js
     * @param sseEvent 是否为sse事件, 如果是sse事件, 则发送sse事件
     * @param json 传入到js中
     */
    private fun sendEvent(json: String, sseEvent: Boolean = false) {
        // Bridge calls are posted to the UI thread and dropped when there is no activity, the
        // fragment is not added or the view is gone. The flag only selects which page handler
        // receives the string.
        activity?.runOnUiThread {
            if (isAdded && view != null) {
                if (sseEvent) {
                    XLog.d("winning.sseEvent:${json.toJson()}", LogTag.OTHER)
                    vBinding.web.callHandler("winning.sseEvent", json) {
                        XLog.d("sendSSEEvent$it", LogTag.APP)
                    }
                } else {
                    XLog.d("winning.event:${json.toJson()}:${vBinding.web.url}", LogTag.OTHER)
                    vBinding.web.callHandler("winning.event", json) {
                        XLog.d("sendEvent$it", LogTag.APP)
                    }
                }

            }
        }
    }


    companion object {

        /**
         * 构建透传到js 时的参数
         */
        fun buildDisPatchEvent(data: String): String {
            // onEvent strips this marker, so a tag built here reaches the page as the raw data
            // string.
            return "$data&dispatchEvent"
        }

        fun buildEvent(name: String, map: Map<String, Any?>): String {
            // Gives the same {"name","data"} shape as the Map sendEvent overload, as a string for
            // callers that send it later.
            return mapOf("name" to name, "data" to map.toJson().parseJson()).toJson()
        }

        fun buildTitleParams(
            title: String,
            isTitleVisible: Boolean = false,
            titleSize: Float = -1F,
            themeColor: String = "",
            backSize: Int = -1,
            titleHeight: Int = -1,
            bgColor: String = ""
        ): String {
            // Returns all seven keys every time; titleBarVisible defaults to false, and the
            // numeric defaults are -1.
            return mapOf(
                "titleBarVisible" to isTitleVisible,
                "title" to title,
                "titleSize" to titleSize,
                "themeColor" to themeColor,
                "backSize" to backSize,
                "titleHeight" to titleHeight,
                "bgColor" to bgColor
            ).toJson()
        }

        fun clearLocalCache(context: Context) {
            // Deletes the two WebView database files, all WebStorage data and session cookies;
            // cookies with an expiry are not removed by this call.
            context.deleteDatabase("webview.db")
            context.deleteDatabase("webviewCache.db")
            val instance = CookieManager.getInstance()
            WebStorage.getInstance().deleteAllData()
            instance.removeSessionCookies(null)
        }
    }

    fun setIntercept(mAbilityIntercept: (url: String, params: String) -> String) {
        // Replaces any earlier interceptor; onDestroyView clears it.
        this.abilityIntercept = mAbilityIntercept
    }

}
