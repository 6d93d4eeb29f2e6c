/*
 * Declares the loading-overlay contract for an IBase host: after init, callers show an overlay
 * with a title, an optional toast type and a timed auto-dismiss callback, or hide it again.
 */
package com.tortalix.libbase.base.po

import android.view.View
import com.tortalix.libbase.base.view.ToastManager

interface IBaseUI {

    //展示顶层view的内容
    val guideView: View?

    fun init(base: IBase<*>)

    //展示loading的时候能否返回关闭
    fun isCancel(): Boolean

    fun isShow(): Boolean

    fun disMissLoadingView()

    fun autoLoading(title: String = "加载中...", isLoading: Boolean, isCancel: Boolean = true)

    fun showLoadingView(
        title: String = "加载中...",
        isAutoDismiss: Boolean = false,
        type: ToastManager.ToastType? = null,
        time: Long = 2000,
        dismiss: (() -> Unit)? = null,
        isCancel: Boolean = true,
    )
}
