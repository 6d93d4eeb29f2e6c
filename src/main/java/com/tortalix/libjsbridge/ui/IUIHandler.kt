package com.tortalix.libjsbridge.ui

import android.view.View
import android.webkit.WebChromeClient

import com.google.gson.JsonObject

/**
 * description: ui处理接口
 */
interface IUIHandler {

    /**
     * 自定义标题
     */
    fun customTitle(json: JsonObject)

    /**
     * 自定义错误标题
     * @param title
     */
    fun setErrorTitle(title: String)

    /**
     * 显示全屏视频
     */
    fun showCustomView(view: View, callback: WebChromeClient.CustomViewCallback)

    /**
     * 退出全屏
     */
    fun hideCustomView()

    /**
     * 错误加载自动重试
     */
    fun error()

    /**
     * 加载结束
     */
    fun loadFinish(url: String?)

    /**
     * 资源释放
     */
    fun release()

    /**
     * 开始加载
     */
    fun startLoading()

}
