/*
 * On a successful cloud-app result, passes the CloudApp to mainViewModel.updateCloudTab.
 */
package com.tortalix.mmcp.module.home.activity

import com.tortalix.libbase.base.state.UiState
import com.tortalix.libmmcpcommon.bean.CloudApp

internal fun MainNewActivity.observeCloudApp(result: UiState.Data<CloudApp>) {
    result.onSuccess { cloudApp ->
        mainViewModel.updateCloudTab(cloudApp)
    }
}
