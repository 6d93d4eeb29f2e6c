/*
 * Passes a WebView's browser-level events to an IUIHandler: full-screen custom views, load
 * completion, page titles and permission prompts. File picking from a web page goes through an
 * ActivityResult launcher. registerContract must run first to build that launcher.
 * onShowFileChooser then stores the page's callback and launches XChromeContract, and the
 * launcher's result is handed back to that stored callback.
 */
package com.tortalix.libjsbridge.webclient

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ClipData
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView

import androidx.activity.result.ActivityResultCaller
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContract

import com.tortalix.libbase.base.log.LogTag
import com.tortalix.libbase.base.log.XLog
import com.tortalix.libbase.base.po.IBase
import com.tortalix.libjsbridge.model.IWebModel
import com.tortalix.libjsbridge.ui.IUIHandler

class XChromeClient(private val uiHandler: IUIHandler, private val webModel: IWebModel) : WebChromeClient() {

    /**
     * Holds the callback from the latest onShowFileChooser call until the launcher result arrives.
     * A newer chooser request replaces it.
     */
    private var mFilePathCallback: ValueCallback<Array<Uri>>? = null
    private var chooseLauncher: ActivityResultLauncher<WebChromeClient.FileChooserParams?>? = null

    @SuppressLint("SourceLockedOrientationActivity")
    override fun onHideCustomView() {
        super.onHideCustomView()
        uiHandler.hideCustomView()
    }

    override fun onPermissionRequest(request: PermissionRequest?) {
        XLog.d("权限获取" + request?.resources, LogTag.OTHER)
        // Only the app's own pages (its server, its cloud host, its local files) get what they ask for.
        val host = request?.origin?.host
        // Pages with a file scheme are granted whatever their host. Any other origin is granted
        // only if its host equals the host parsed from baseUrl or from cloudUrl, so a different
        // port or path on the same host still matches.
        if (request?.origin?.scheme == "file" || host != null && (host == Uri.parse(webModel.baseUrl).host || host == Uri.parse(webModel.cloudUrl).host)) {
            request?.grant(request.resources)
        } else {
            request?.deny()
        }
    }

    override fun onProgressChanged(view: WebView?, newProgress: Int) {
        super.onProgressChanged(view, newProgress)
        // Only the final progress value reaches the handler. Note that XWebClient also calls
        // loadFinish from onPageFinished, so the handler may see the same load finish twice.
        if (newProgress == 100) {
            uiHandler.loadFinish(view?.url)
        }
    }

    override fun onReceivedTitle(view: WebView?, title: String?) {
        super.onReceivedTitle(view, title)
        // Every non-null title is forwarded to setErrorTitle. A null title leaves the handler's
        // title unchanged.
        title?.let { uiHandler.setErrorTitle(it) }
    }

    override fun onShowCustomView(view: View?, callback: CustomViewCallback?) {
        super.onShowCustomView(view, callback)
        // If either the view or the callback is null, the method returns after super without
        // notifying the handler.
        uiHandler.showCustomView(view ?: return, callback ?: return)
    }

    override fun onShowFileChooser(
        webView: WebView?,
        filePathCallback: ValueCallback<Array<Uri>>?,
        fileChooserParams: FileChooserParams?
    ): Boolean {
        XLog.d("H5选择文件", LogTag.OTHER)
        mFilePathCallback = filePathCallback
        // Returning true tells the WebView a result will come later through the stored callback.
        // If launch throws, false is returned instead.
        return try {
            chooseLauncher?.launch(fileChooserParams)
            true
        } catch (e: Throwable) {
            XLog.e("H5选择文件异常: " + e.message, LogTag.OTHER)
            false
        }
    }

    /**
     * Must run before any file chooser is shown. The cast throws ClassCastException when the
     * context is not an ActivityResultCaller.
     */
    fun registerContract(context: IBase<*>) {
        chooseLauncher = (context as ActivityResultCaller).registerForActivityResult(
            XChromeContract()
        ){ result ->
            mFilePathCallback?.onReceiveValue(result)
        }
    }

    class XChromeContract : ActivityResultContract<WebChromeClient.FileChooserParams?, Array<Uri>?>() {

        /**
         * Throws if the chooser params are null. Otherwise the WebView builds the picker intent
         * itself.
         */
        override fun createIntent(context: Context, input: WebChromeClient.FileChooserParams?): Intent= input!!.createIntent()

        /**
         * A null return reaches the page's callback as no file chosen. This covers a cancelled
         * picker, a missing intent or a clip with no URIs.
         */
        override fun parseResult(resultCode: Int, intent: Intent?): Array<Uri>? {
            var results: Array<Uri>? = null
            if (resultCode == Activity.RESULT_OK && intent != null) {
                // The single data string is checked first. When an intent carries both data and
                // clipData, only the data URI is returned.
                if (intent.dataString != null) {
                    return arrayOf(
                        Uri.parse(
                            intent.dataString
                        )
                    )
                }
                if (intent.clipData != null && intent.clipData!!.itemCount > 0) {
                    val uris = ArrayList<Uri>()
                    for (i in 0 until intent.clipData!!.itemCount) {
                        val item: ClipData.Item? = intent.clipData!!.getItemAt(i)
                        if (item != null && item.uri != null) {
                            uris.add(item.uri!!)
                        }
                    }
                    if (uris.isNotEmpty()) {
                        results = uris.toTypedArray()
                    }
                }
            }
            return results
        }
    }

}
