/*
 * Shows the schedule message marker only when a successful date summary has at least one entry
 * with a positive count. A null or empty list, or all counts zero, hides it.
 */
package com.tortalix.mmcp.module.home.activity

import android.view.View
import com.tortalix.libbase.base.state.UiState
import com.tortalix.libmmcpcommon.bean.DateBean

internal fun MainNewActivity.observeDateSummary(result: UiState.Data<List<DateBean>>) {
    result.onSuccess { datelist ->
        val messageBinding = vBinding.scheduleMessage
        if (datelist.isNullOrEmpty()) {
            // INVISIBLE keeps the marker's layout space, so the surrounding views do not shift.
            messageBinding.visibility = View.INVISIBLE
        } else {
            var hasMessage = false
            datelist.forEach {
                if (it.count > 0) { // 检查schedule是否有数据
                    hasMessage = true
                    // return@forEach ends only this element's lambda, so the loop still visits the
                    // rest; hasMessage stays true once set.
                    return@forEach
                }
            }
            if (hasMessage) {
                messageBinding.visibility = View.VISIBLE
            } else {
                messageBinding.visibility = View.INVISIBLE
            }
        }
    }
}
