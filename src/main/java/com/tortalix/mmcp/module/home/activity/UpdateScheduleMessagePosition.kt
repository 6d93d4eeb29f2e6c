/*
 * After a 300 ms delay, moves the schedule message view horizontally to the middle of the schedule
 * tab's custom view.
 */
package com.tortalix.mmcp.module.home.activity

import com.tortalix.libmmcpcommon.bean.MainTab
import kotlinx.coroutines.delay

suspend fun MainNewActivity.updateScheduleMessagePosition() {
    delay(300)
    val index = mainViewModel.tabs.indexOfFirst {
        it is MainTab.ScheduleTab
    }
    vBinding.tabLayout.getTabAt(index)?.customView?.let {
        val loc = IntArray(2)
        it.getLocationOnScreen(loc)
        // Integer math: a 120 px tab at x=300 gives 300 + 60 = 360.
        vBinding.scheduleMessage.x = loc[0].toFloat() + it.measuredWidth * 2 / 4
    }
}
