package com.tortalix.mmcp.module.home.fragment

import com.tortalix.libbase.base.state.UiState
import com.tortalix.libmmcpcommon.bean.App

internal class RefreshWorkObserver(private val fragment: WorkPlatformFragment) {
  fun invoke(it: UiState.Data<List<App>>): Unit {
    // Only success updates the adapter; loading and failure are ignored.
    it.onSuccess { fragment.workAdapter.updateData(true) }
  }
}
