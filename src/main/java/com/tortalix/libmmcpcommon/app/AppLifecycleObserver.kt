/*
 * Ties screenshot listening to app visibility: onStart starts ScreenShotHelper's listener and
 * onStop stops it, while the other callbacks only call super.
 */
package com.tortalix.libmmcpcommon.app

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.tortalix.libbase.base.helper.ScreenShotHelper
import com.tortalix.libbase.base.log.LogTag
import com.tortalix.libbase.base.log.XLog

/**
 * APP 生命周期监听
 *
 */
class AppLifecycleObserver : DefaultLifecycleObserver {
    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
    }

    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
    }

    override fun onPause(owner: LifecycleOwner) {
        super.onPause(owner)
    }

    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
    }

    override fun onStart(owner: LifecycleOwner) {
        XLog.d(
            "APP 进入前台，启动截屏监听",
            LogTag.OTHER
        )
        // No duplicate check is made here, so each onStart calls startListener again.
        ScreenShotHelper.startListener()
    }

    override fun onStop(owner: LifecycleOwner) {
        XLog.d(
            "APP 进入后台，停止截屏监听",
            LogTag.OTHER
        )
        // Stopping in onStop means screenshots are not watched while the app is in the background.
        ScreenShotHelper.stopListener()
    }
}
