/*
 * A successful refresh result reloads the schedule web fragment if one exists; the string is
 * ignored.
 */
package com.tortalix.mmcp.module.home.activity

import com.tortalix.libbase.base.state.UiState

internal fun MainNewActivity.observeRefreshScheduleWeb(result: UiState.Data<String>) {
    result.onSuccess {
        scheduleWebFragment?.reload()
    }
}
