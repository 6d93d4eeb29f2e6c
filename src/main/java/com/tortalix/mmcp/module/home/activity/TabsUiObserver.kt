/*
 * Redraws the tab UI whenever onComplete delivers a result for the tab list state, rather than
 * only on success; the result itself does not change what is redrawn.
 */
package com.tortalix.mmcp.module.home.activity

import com.tortalix.libbase.base.state.UiState
import com.tortalix.libbase.base.state.XResult
import com.tortalix.libmmcpcommon.bean.TabApp

internal fun MainActivity.updateTabsUi(
    xResult: XResult<*>
) {
    updateTabUI()
}

internal fun MainActivity.observeTabsUi(
    data: UiState.Data<List<TabApp>>
) {
    data.onComplete { updateTabsUi(it) }
}
