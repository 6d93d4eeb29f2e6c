/*
 * Forwards a successful cloud-app result to the view model's cloud tab.
 */
package com.tortalix.mmcp.module.home.activity

import com.tortalix.libbase.base.state.UiState
import com.tortalix.libmmcpcommon.bean.CloudApp

fun MainActivity.observeCloudApp(result: UiState.Data<CloudApp>) = result.onSuccess { mainViewModel.updateCloudTab(it) }
