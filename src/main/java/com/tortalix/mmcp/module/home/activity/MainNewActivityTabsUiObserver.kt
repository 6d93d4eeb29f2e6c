/*
 * Calls updateTabUI from onComplete rather than onSuccess, and never reads the tab list itself.
 */
package com.tortalix.mmcp.module.home.activity

import com.tortalix.libbase.base.state.UiState
import com.tortalix.libmmcpcommon.bean.TabApp

internal fun MainNewActivity.observeTabsUi(result: UiState.Data<List<TabApp>>) {
    result.onComplete {
        updateTabUI()
    }
}
