package com.tortalix.libmmcpcommon.bean

import androidx.annotation.Keep
import com.tortalix.libcommon.R
import java.io.Serializable

/**
 * 工作台应用；isTitle 的一项是分组标题行，isHome 的是首页常用应用。appIcon 为 url，或本地图标的资源 id。
 */
@Keep
data class App(
    val appId: String?,
    val appName: String = "",
    val appNo: String? = null,
    val appCount: String? = null,
    val appStartupPath: String? = null,
    val appTrialPath: String? = null,
    val appGroupId: String? = null,
    val appGroupName: String? = null,
    val appIcon: Any? = null,
    val appDesc: String? = null,
    val appVideo: String? = null,
    var unreadMsgCount: Int = 0,
    val appCloudStatus: Int = 0,
    val appArguments: String? = null,
    val appImage: String? = null,
    val sort: Int = 0,
    var isCloud: Boolean = false,
    val appType: Int = 0,
    var isHome: Boolean = false,
    val isTitle: Boolean = false,
    val appUseCount: Int = 0,
    val appCentralIcon: String? = null,
) : Serializable {
    /** 图标加载失败时显示的图 */
    fun defaultIcon(): Int = R.drawable.default_logo
}
