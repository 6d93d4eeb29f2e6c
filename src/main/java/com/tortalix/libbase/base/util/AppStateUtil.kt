/*
 * Gates pages on one process-wide flag that only setStateNormal raises and this object never
 * lowers.
 */
package com.tortalix.libbase.base.util

import android.app.Activity

/**
 * 进程被回收后系统恢复的页面视为异常: 记下它, 回到启动页, 启动页完成后再打开它
 */
object AppStateUtil {
    @Volatile
    private var isNormal = false

    // 待恢复的页面
    var restoreActivity: Class<out Activity>? = null
        private set

    // 启动页(及崩溃页)调用
    fun setStateNormal() {
        isNormal = true
    }

    fun isStateNormal(activity: Activity): Boolean {
        if (isNormal) return true
        restoreActivity = activity.javaClass
        // Without a launch intent, the page still finishes.
        activity.packageManager.getLaunchIntentForPackage(activity.packageName)?.let { activity.startActivity(it) }
        activity.finish()
        return false
    }
}
