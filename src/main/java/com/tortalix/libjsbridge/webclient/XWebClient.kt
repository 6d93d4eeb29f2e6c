/*
 * Reports page start and finish to an IUIHandler and turns failed loads of core resources into one
 * error notice per page. Errors from onReceivedError and onReceivedHttpError both go through
 * errorHandle. errorHandle sets isError only for core resources. onPageFinished then calls
 * loadFinish and, if isError is set, clears it and calls error. SSL errors cancel the load without
 * setting the flag.
 */
package com.tortalix.libjsbridge.webclient

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.net.http.SslError
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView

import com.google.gson.Gson
import com.tortalix.libbase.base.log.LogTag
import com.tortalix.libbase.base.log.XLog
import com.tortalix.libjsbridge.jsbridge.BridgeWebView
import com.tortalix.libjsbridge.jsbridge.BridgeWebViewClient
import com.tortalix.libjsbridge.ui.IUIHandler

class XWebClient(private val uiHandler: IUIHandler, webView: BridgeWebView) :
    BridgeWebViewClient(webView) {

    /**
     * Set by errorHandle and cleared only in onPageFinished. A core failure therefore raises
     * exactly one error call at the next page finish.
     */
    private var isError: Boolean = false
    private fun errorHandle(request: WebResourceRequest?, error: Any?) {
        val url = request?.url
        val hasGesture = request?.hasGesture()
        XLog.d("网页加载错误:" + url + ":" + hasGesture + ":" + Gson().toJson(error), LogTag.WEB)
        if (isCoreResource(request)) {
            XLog.d("核心前端资源加载失败:"+request?.url, LogTag.WEB)
            isError = true
        }
    }

    // Scripts, pages and stylesheets count as core front-end resources
    private fun isCoreResource(request: WebResourceRequest?): Boolean {
        val url = request?.url?.path?:""
        // Only the URL path is tested, so a query string is ignored. For example, /app/main.js?v=2
        // has the path /app/main.js and counts as core. A failed .png subresource does not.
        return request?.isForMainFrame == true || url.endsWith(".js") || url.endsWith(".html") || url.endsWith(".css")
    }

    @SuppressLint("WebViewClientOnReceivedSslError")
    override fun onReceivedSslError(
        view: WebView?,
        handler: SslErrorHandler?,
        error: SslError?
    ) {
        XLog.d("网页加载错误:SSL" + Gson().toJson(error), LogTag.WEB)
        // Cancelling means a page with any certificate error is never shown. Because isError is
        // not set here, onPageFinished raises no error call for it.
        handler?.cancel()
    }
    override fun onReceivedError(
        view: WebView?,
        request: WebResourceRequest?,
        error: WebResourceError?
    ) {
        super.onReceivedError(view, request, error)
        errorHandle(request,error)
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        uiHandler.loadFinish(url)
        // The flag is cleared before error() is called, so the next load starts without a stale
        // failure.
        if(isError == true) {
            isError = false
            uiHandler.error()
        }
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        XLog.d("网页开始加载:$url",LogTag.WEB)
        uiHandler.startLoading()
    }

    override fun onReceivedHttpError(
        view: WebView?,
        request: WebResourceRequest?,
        errorResponse: WebResourceResponse?
    ) {
        super.onReceivedHttpError(view, request, errorResponse)
        errorHandle(request,errorResponse)
    }
}
