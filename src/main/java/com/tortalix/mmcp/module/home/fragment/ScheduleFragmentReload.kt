/*
 * Waits one second, clears the selected date's cache, then reloads data.
 */
package com.tortalix.mmcp.module.home.fragment

import kotlinx.coroutines.delay

suspend fun ScheduleFragment.reloadAfterDelay() {
    delay(1000)
    scheduleModel.clearCache(getSelectDate())
    initData()
}
