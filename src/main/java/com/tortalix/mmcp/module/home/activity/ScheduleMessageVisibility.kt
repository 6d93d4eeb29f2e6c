/*
 * Shows the schedule message when any date in a successful state has a positive count; a null,
 * empty or all-zero list makes it INVISIBLE, so it keeps its layout space.
 */
package com.tortalix.mmcp.module.home.activity

import android.view.View
import com.tortalix.libbase.base.state.UiState
import com.tortalix.libmmcpcommon.bean.DateBean

internal fun MainActivity.updateScheduleMessageVisibility(
    dates: List<DateBean>?
) {
    vBinding.scheduleMessage.visibility = if (dates?.any { it.count > 0 } == true) {
        View.VISIBLE
    } else {
        View.INVISIBLE
    }
}

internal fun MainActivity.observeScheduleMessageVisibility(
    data: UiState.Data<List<DateBean>>
) {
    data.onSuccess { updateScheduleMessageVisibility(it) }
}
