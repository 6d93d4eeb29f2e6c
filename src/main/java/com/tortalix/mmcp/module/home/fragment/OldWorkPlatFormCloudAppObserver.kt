/*
 * Collects cloud-app UI states and, on a successful data state, hands the app to
 * mainViewModel.updateWorkPlatCloudApp on the owning OldWorkPlatFormFragment.
 */
package com.tortalix.mmcp.module.home.fragment

import com.tortalix.libbase.base.state.UiState
import com.tortalix.libmmcpcommon.bean.CloudApp

internal class OldWorkPlatFormCloudAppObserver(
    private val fragment: OldWorkPlatFormFragment
) : suspend (UiState.Data<CloudApp>) -> Unit {
    override suspend fun invoke(dataState: UiState.Data<CloudApp>) {
        dataState.onSuccess { app ->
            fragment.mainViewModel.updateWorkPlatCloudApp(app)
        }
    }
}
