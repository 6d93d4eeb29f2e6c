/*
 * Waits half a second, then shows the dialog for the next notification by advancing the index by
 * one.
 */
package com.tortalix.mmcp.module.home.activity

import com.tortalix.libmmcpcommon.bean.HomeActivityNotification
import kotlinx.coroutines.delay

internal suspend fun MainActivity.showNextHomeActivityDialog(
    data: List<HomeActivityNotification>,
    index: Int,
) {
    delay(500L)
    showHomeActivityDialog(data, index + 1)
}
