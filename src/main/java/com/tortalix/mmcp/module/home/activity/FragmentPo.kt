package com.tortalix.mmcp.module.home.activity

import android.widget.TextView

/**
 * Implemented by the host so its fragments can toggle the tab bar, campus label and drawer.
 */
interface FragmentPo {
    /**
     * 隐藏TabLayout
     * @param isShow TabLayout是否显示
     */
    fun hideTabLayout(isShow: Boolean)

    /**
     * 设置校区显示的Textview
     * @param channelTv 显示校区的TextView
     */
    fun setChannelTv(channelTv: TextView, isInit: Boolean = false)

    fun switchCampus()

    /**
     * 切换DrawerLayout的显示与隐藏
     */
    fun switchDrawer()
}
