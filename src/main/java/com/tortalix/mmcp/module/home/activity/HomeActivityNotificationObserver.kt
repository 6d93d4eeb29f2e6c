/*
 * Opens the home activity dialog sequence only when a successful state carries a non-empty
 * notification list; a null or empty list shows nothing.
 */
package com.tortalix.mmcp.module.home.activity

import com.tortalix.libbase.base.state.UiState
import com.tortalix.libmmcpcommon.bean.HomeActivityNotification

internal fun MainActivity.showHomeActivityNotifications(
    data: List<HomeActivityNotification>?
) {
    if (data != null && data.isNotEmpty()) {
        showHomeActivityDialog(data)
    }
}

internal fun MainActivity.observeHomeActivityNotifications(
    data: UiState.Data<List<HomeActivityNotification>>
) {
    data.onSuccess { showHomeActivityNotifications(it) }
}
