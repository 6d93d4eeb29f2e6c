/*
 * Drives the UI of a WebFragment in response to bridge and page events: it styles the title bar
 * from a JSON object, shows or dismisses the loading view, retries failed loads and moves
 * fullscreen video in and out. showCustomView stores the video view, its callback and the prior
 * orientation, and hideCustomView uses that state to restore the activity. errorRetryCount is
 * shared by every error() call on one handler. After release() clears the fragment reference, each
 * method that checks web or its activity returns early.
 */
package com.tortalix.libjsbridge.ui

import android.annotation.SuppressLint
import android.content.pm.ActivityInfo
import android.content.res.ColorStateList
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.WebChromeClient

import androidx.lifecycle.lifecycleScope

import com.google.gson.JsonObject
import com.tortalix.libbase.base.log.LogTag
import com.tortalix.libbase.base.log.XLog
import com.tortalix.libbase.base.util.DeviceUtil
import com.tortalix.libjsbridge.WebFragment
import com.tortalix.libjsbridge.databinding.FragmentWebBinding

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 *
 * WebFragment UI操作工具类
 *
 */
class WebUIHandler(private var web: WebFragment?) : IUIHandler {

    private var customView: View? = null//全屏的容器
    private var customViewCallback: WebChromeClient.CustomViewCallback? = null
    /**
     * -1 means nothing was saved, so hideCustomView falls back to
     * DeviceUtil.getDefaultOrientation().
     */
    private var savedOrientation: Int = -1 // 保存之前的屏幕方向
    /**
     * Shared by every error() call and only decremented here, so errors four and later only
     * dismiss the loading view without reloading.
     */
    private var errorRetryCount = 3//错误重试三次

    //页面加载状态监听
    private var pageStateListener: ((state: String) -> Unit)? = null

    /**
     * 配置标题栏基本属性，包括标题内容、可见性、样式
     */
    override fun customTitle(json: JsonObject) {
        val arguments = json.asMap()
        // A released or detached fragment has no context, so styling is skipped.
        web?.context ?: return
        (web?.vBinding as FragmentWebBinding).apply {
            //标题
            if (arguments.containsKey("title") && json.get("title")
                    .asString.isNotEmpty()
            ) {
                customBar.title.text = json.get("title").asString
                customBar.visibility = View.VISIBLE
            }
            //标题栏是否显示
            if (arguments.containsKey("titleBarVisible")) {
                // This branch overrides the visibility set by the title step, so {"title":"A"}
                // with no titleBarVisible key still ends with the bar GONE.
                customBar.visibility = if (json.get("titleBarVisible").asBoolean) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
            } else {
                //默认隐藏
                customBar.visibility = View.GONE
            }

            //标题字体大小
            if (arguments.containsKey("titleSize") && json.get("titleSize").asFloat > 0) {
                // TextView.setTextSize(float) treats the value as scaled pixels.
                customBar.title.textSize = json.get("titleSize").asFloat
            }

            //字体颜色
            if (arguments.containsKey("themeColor") && json.get("themeColor").asString
                    .isNotEmpty()
            ) {
                val themeColor = json.get("themeColor").asString
                try {
                    // Unparseable strings throw IllegalArgumentException, which is logged and
                    // leaves the current colours unchanged.
                    val color = Color.parseColor(themeColor)
                    //标题颜色
                    customBar.title.setTextColor(color)
                    //返回按钮颜色
                    customBar.setBackParams(ColorStateList.valueOf(color))
                } catch (e: IllegalArgumentException) {
                    XLog.d("标题颜色无效:$themeColor", LogTag.WEB)
                }
            }

            //返回按钮大小
            if (arguments.containsKey("backSize") && json.get("backSize")
                    .asInt > 0
            ) {
                customBar.setBackParams(
                    null,
                    json.get("backSize").asInt
                )
            }

            //标题高度
            if (arguments.containsKey("titleHeight") && json.get("titleHeight")
                    .asInt > 0
            ) {
                val height: Int = json.get("titleHeight").asInt
                val layoutParams = customBar.layoutParams
                // Height is applied as given, in pixels.
                layoutParams.height = height
                customBar.setLayoutParams(layoutParams)
            }

            //背景色
            if (arguments.containsKey("bgColor") && json.get("bgColor").asString
                    .isNotEmpty()
            ) {
                val bgColor = json.get("bgColor").asString
                try {
                    val color = Color.parseColor(bgColor)
                    // The colour goes on the fragment root, not on the title bar.
                    root.setBackgroundColor(color)
                } catch (e: IllegalArgumentException) {
                    XLog.d("背景颜色无效:$bgColor", LogTag.WEB)
                }
            }
        }
    }

    /**
     * 加载错误
     */
    override fun error() {
        web?.context ?: return
        web?.disMissLoadingView()
        if (errorRetryCount > 0) {
            XLog.d("网页加载错误，重新加载$errorRetryCount", LogTag.WEB)
            // The reload runs 2 seconds later in the fragment's lifecycle scope. The counter is
            // decremented right away, so three errors go 3→2→1→0 and schedule three reloads.
            web?.lifecycleScope?.launch {
                delay(2000)
                web?.loadUrl()
            }
            errorRetryCount--
        }
        this.pageStateListener?.invoke("error")
    }

    /**
     * 隐藏全屏
     */
    @SuppressLint("SourceLockedOrientationActivity")
    override fun hideCustomView() {
        // Even when no custom view is showing, the navigation bar, insets padding and orientation
        // are still restored below.
        val baseActivity = web?.baseActivity ?: return
        if (customView != null) {
            // Tells the WebChromeClient the fullscreen view has ended before it is detached.
            customViewCallback?.onCustomViewHidden()
            customViewCallback = null

            val window = baseActivity.window
            // 恢复系统栏可见性
            window?.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)

            val customParent = customView?.parent
            if (customParent != null) {
                (customParent as ViewGroup).removeView(customView)

                // Reverses the GONE that showCustomView set on the activity root.
                baseActivity.vBinding.root.visibility = View.VISIBLE
            }

            customView = null
        }
        baseActivity.navigationBar(baseActivity.window, true)

        //延迟处理原生内边距适配
        baseActivity.lifecycleScope.launch {
            // Insets padding is applied again only after a 500 ms delay, as the comment above
            // notes.
            delay(500)
            baseActivity.setInsertPadding(baseActivity.window)
        }

        DeviceUtil.setScreenOrientation(
            baseActivity,
            if (savedOrientation == -1) DeviceUtil.getDefaultOrientation() else savedOrientation
        )
    }

    /**
     * 加载完成
     * @param url 当前网址
     */
    override fun loadFinish(url: String?) {
        web?.context ?: return
        XLog.d("网页加载结束:$url", LogTag.WEB)
        web?.disMissLoadingView()
        this.pageStateListener?.invoke("finish")
    }

    /**
     * 释放
     */
    override fun release() {
        // Dropping the fragment makes later calls that check web or its activity return early.
        customView = null
        customViewCallback = null
        pageStateListener = null
        web = null
    }

    /**
     * 修改标题栏异常标题
     */
    override fun setErrorTitle(title: String) {
        web?.context ?: return
        (web?.vBinding as FragmentWebBinding).customBar.title.text = title
    }

    /**
     * 全屏播放视频
     */
    override fun showCustomView(view: View, callback: WebChromeClient.CustomViewCallback) {
        // The current orientation is saved before landscape is forced, so hideCustomView can
        // restore it.
        web?.baseActivity?.let { baseActivity ->
            savedOrientation = baseActivity.requestedOrientation
            //强制横屏
            DeviceUtil.setScreenOrientation(baseActivity, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)

            // If a callback is still pending, the old view is told it is hidden and this `return`
            // leaves showCustomView entirely. The new view is not added, customView is not
            // replaced, and landscape stays forced.
            if (customViewCallback != null) {
                customViewCallback?.onCustomViewHidden()
                customViewCallback = null
                return
            }

            val window = baseActivity.window

            //清除系统栏占位
            baseActivity.navigationBar(window, false)
            baseActivity.statusView?.setPadding(0, 0, 0, 0)

            (baseActivity.vBinding.root as ViewGroup).apply {
                visibility = View.GONE
                // The video view is added beside the hidden root in the root's parent, filling it.
                val parent = parent as ViewGroup
                // The view is added as a sibling of the hidden root.
                parent.addView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            }
        }
        // These assignments also run when there is no activity, because the let block is then
        // skipped.
        customView = view
        customViewCallback = callback
    }

    /**
     * 开始加载
     */
    override fun startLoading() {
        web?.context ?: return
        // The loading view is only shown when isShow() reports false; the `!!` relies on the
        // context check above.
        if (!web!!.isShow()) {
            web?.showLoadingView("加载中")
        }
    }

}
