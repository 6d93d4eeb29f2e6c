/*
 * On a successful notices result, opens the home activity dialog with the notices, but only if the
 * list has entries.
 */
package com.tortalix.mmcp.module.home.activity

import com.tortalix.libbase.base.state.UiState
import com.tortalix.libmmcpcommon.bean.HomeActivityNotification

internal fun MainNewActivity.observeHomeActivityNotices(result: UiState.Data<List<HomeActivityNotification>>) {
    result.onSuccess { notices ->
        if (!notices.isNullOrEmpty()) {
            showHomeActivityDialog(notices)
        }
    }
}
