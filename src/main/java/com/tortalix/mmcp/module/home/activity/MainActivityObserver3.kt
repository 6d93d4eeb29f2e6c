package com.tortalix.mmcp.module.home.activity

import com.tortalix.libbase.base.state.UiState
import com.tortalix.libmmcpapi.api.bean.ProcessInfo
import com.tortalix.libmmcpcommon.utils.setProcessUpdateView

fun MainActivity.observeProcessInfo(result: UiState.Data<ProcessInfo>) = result.onSuccess {
        // A null ProcessInfo leaves the update views unchanged. Otherwise the progress bar, text,
        // submit button and button row are redrawn from it.
        it?.let { info ->
            val updatePr1 = updateBinding.updatePr
            val updateTv1 = updateBinding.updateTv
            val submit1 = updateBinding.submit
            val buttonLl = updateBinding.buttonLl
            info.setProcessUpdateView(this@observeProcessInfo,updatePr1,updateTv1,submit1,buttonLl)
        }
    }
