package com.tortalix.libmmcpcommon.bean

import androidx.annotation.DrawableRes
import androidx.annotation.Keep

/**
 * 底部TabBar实体信息
 */
@Keep
open class MainTab(
    open var name: String,
    @DrawableRes open val icon: Int,
    open var url: String = "",
    open var iconPath: String = "",
    open var centerIconPath: String = ""
) {
    /**
     * 通讯录
     */
    @Keep
    open class AddressTab(@DrawableRes myIcon: Int) : MainTab("通讯录", myIcon)

    /**
     * @param myName 名称
     * @param myIcon 图标
     */
    @Keep
    open class CustomTab(myName: String, @DrawableRes myIcon: Int) : MainTab(name = myName, icon = myIcon)

    /**
     * 首页
     */
    @Keep
    open class HomeTab(@DrawableRes myIcon: Int) : MainTab("首页", myIcon)

    /**
     * 我的
     */
    @Keep
    open class MyTab(@DrawableRes myIcon: Int) : MainTab("我的", myIcon)

    /**
     * 日程
     */
    @Keep
    open class ScheduleTab(@DrawableRes myIcon: Int) : MainTab("日程", myIcon)

    /**
     * 工作台
     */
    @Keep
    open class WorkPlatformTab(@DrawableRes myIcon: Int) : MainTab("工作台", myIcon)

}
