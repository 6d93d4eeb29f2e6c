/*
 * Passes a successful, non-null process result to setProcessUpdateView, along with the update
 * layout's progress bar, text, submit button and button row.
 */
package com.tortalix.mmcp.module.home.activity

import com.tortalix.libbase.base.state.UiState
import com.tortalix.libmmcpapi.api.bean.ProcessInfo
import com.tortalix.libmmcpcommon.utils.setProcessUpdateView

fun MainActivity.observeProcessInfo(result: UiState.Data<ProcessInfo>) = result.onSuccess {
        it?.let { info ->
            info.setProcessUpdateView(this@observeProcessInfo,updateBinding.updatePr,updateBinding.updateTv,updateBinding.submit,updateBinding.buttonLl)
        }
    }
