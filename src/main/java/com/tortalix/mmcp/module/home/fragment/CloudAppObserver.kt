package com.tortalix.mmcp.module.home.fragment

import com.tortalix.libbase.base.state.UiState
import com.tortalix.libmmcpcommon.bean.CloudApp

internal class CloudAppObserver(private val fragment: WorkPlatformFragment) {
  fun invoke(it: UiState.Data<CloudApp>): Unit {
    // Only success forwards the CloudApp; other states do nothing.
    it.onSuccess { fragment.mainViewModel.updateWorkPlatCloudApp(it) }
  }
}
