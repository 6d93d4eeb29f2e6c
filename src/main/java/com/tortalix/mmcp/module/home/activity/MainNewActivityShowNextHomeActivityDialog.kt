/*
 * Waits 500 ms, then shows the home activity dialog for the next notification.
 */
package com.tortalix.mmcp.module.home.activity

import com.tortalix.libmmcpcommon.bean.HomeActivityNotification
import kotlinx.coroutines.delay

suspend fun MainNewActivity.showNextHomeActivityDialog(
    notifications: List<HomeActivityNotification>,
    index: Int
) {
    delay(500)
    showHomeActivityDialog(notifications, index + 1)
}
