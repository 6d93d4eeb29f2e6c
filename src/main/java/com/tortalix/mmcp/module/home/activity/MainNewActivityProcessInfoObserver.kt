/*
 * On a successful process-info result, passes the activity and updateBinding's updatePr, updateTv,
 * submit and buttonLl views to setProcessUpdateView.
 */
package com.tortalix.mmcp.module.home.activity

import com.tortalix.libbase.base.state.UiState
import com.tortalix.libmmcpapi.api.bean.ProcessInfo
import com.tortalix.libmmcpcommon.utils.setProcessUpdateView

internal fun MainNewActivity.observeProcessInfo(result: UiState.Data<ProcessInfo>) {
    result.onSuccess { processInfo ->
        processInfo?.let {
            processInfo.setProcessUpdateView(
                this,
                updateBinding.updatePr,
                updateBinding.updateTv,
                updateBinding.submit,
                updateBinding.buttonLl
            )
        }
    }
}
