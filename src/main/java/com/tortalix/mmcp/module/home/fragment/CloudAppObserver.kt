/*
 * Forwards each successful CloudApp result to the main view model; loading and failure states are
 * ignored.
 */
package com.tortalix.mmcp.module.home.fragment

import com.tortalix.libbase.base.state.UiState
import com.tortalix.libmmcpcommon.bean.CloudApp

internal class CloudAppObserver(private val fragment: WorkPlatformFragment) {
  fun invoke(result: UiState.Data<CloudApp>): Unit {
    result.onSuccess { fragment.mainViewModel.updateWorkPlatCloudApp(it) }
  }
}
