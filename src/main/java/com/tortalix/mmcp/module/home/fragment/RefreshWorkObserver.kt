/*
 * On a successful app-list result, asks the work adapter to refresh; the list itself goes unused.
 */
package com.tortalix.mmcp.module.home.fragment

import com.tortalix.libbase.base.state.UiState
import com.tortalix.libmmcpcommon.bean.App

internal class RefreshWorkObserver(private val fragment: WorkPlatformFragment) {
  fun invoke(result: UiState.Data<List<App>>): Unit {
    result.onSuccess { fragment.workAdapter.updateData(true) }
  }
}
