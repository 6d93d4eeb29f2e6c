/*
 * Handles a string submit result: success calls appUse on the main view model, while failure
 * refreshes the work adapter and toasts the message, or a fixed text if it is empty.
 */
package com.tortalix.mmcp.module.home.fragment

import com.tortalix.libbase.base.state.UiState
import com.tortalix.libbase.base.view.ToastManager

internal class SubmitObserver(private val fragment: WorkPlatformFragment) {
  fun invoke(result: UiState.Data<String>): Unit {
    result
        .onFail {
          fragment.workAdapter.updateData(true)
          val msg = it.msg
          ToastManager.showToast(fragment, if (msg.length == 0) "\u63d0\u4ea4\u5931\u8d25" else msg)
        }
        .onSuccess { fragment.mainViewModel.appUse() }
  }
}
