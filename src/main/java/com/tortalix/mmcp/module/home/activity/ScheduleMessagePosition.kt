package com.tortalix.mmcp.module.home.activity

import com.tortalix.libbase.base.log.LogTag
import com.tortalix.libbase.base.log.XLog
import com.tortalix.libmmcpcommon.bean.MainTab
import kotlinx.coroutines.delay

internal suspend fun MainActivity.positionScheduleMessage() {
    // Short delay before locating the schedule tab
    delay(300)

    // Find schedule tab index
    val scheduleTabIndex = mainViewModel.tabs.indexOfFirst { it is MainTab.ScheduleTab }
    // Get the schedule tab view

    val tabAt = vBinding.tabLayout.getTabAt(scheduleTabIndex)
    // With no ScheduleTab the index is -1, getTabAt returns null and the message stays put.
    tabAt?.view?.let { tab ->
        val location = IntArray(2)
        // Screen x plus half the width in integer math: a 201 px tab at x 100 gives 200.
        tab.getLocationOnScreen(location)
        XLog.d("scheduleTabIndex:$scheduleTabIndex", LogTag.OTHER)
        // Calculate the position
        vBinding.scheduleMessage.x = location[0].toFloat() + tab.measuredWidth * 2 / 4
    }
}
