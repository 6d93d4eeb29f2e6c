package com.tortalix.mmcp.module.home.activity

import com.tortalix.libbase.base.state.UiState
import com.tortalix.libmmcpcommon.bean.UpdateBean
import com.tortalix.libmmcpcommon.utils.updateView

fun MainActivity.observeUpdateBean(result: UiState.Data<UpdateBean>) = result.onSuccess {
    // A null UpdateBean leaves the update views and the dialog untouched.
    it?.let { bean ->
        // "3.0.16" is passed as the current version. The callback hands the chosen download URL
        // and the path to save the APK at to downLoadFile.
        bean.updateView(
            this@observeUpdateBean,
            "3.0.16",
            updateBinding.cVersion,
            updateBinding.cancel,
            updateBinding.nVersion,
            updateBinding.submit,
            updateBinding.dec,
            updateBinding.buttonLl,
            updateBinding.updateLl,
            updateBinding.root,
            dialog
        ) { url, filePath ->
            commonViewModel.downLoadFile(
                url,
                filePath
            )
        }
    }
}
