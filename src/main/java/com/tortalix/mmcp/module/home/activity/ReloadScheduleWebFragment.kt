/*
 * On each successful state, reloads the schedule web fragment if one is present; the emitted
 * string does not affect the reload.
 */
package com.tortalix.mmcp.module.home.activity

import com.tortalix.libbase.base.state.UiState

internal fun MainActivity.reloadScheduleWebFragment(
    string: String?
) {
    scheduleWebFragment?.reload()
}

internal fun MainActivity.observeScheduleReload(
    data: UiState.Data<String>
) {
    data.onSuccess { reloadScheduleWebFragment(it) }
}
