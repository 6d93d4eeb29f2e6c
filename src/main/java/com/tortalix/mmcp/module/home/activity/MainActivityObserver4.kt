package com.tortalix.mmcp.module.home.activity

import com.tortalix.libbase.base.state.UiState
import com.tortalix.libmmcpcommon.bean.UpdateBean
import com.tortalix.libmmcpcommon.utils.updateView

fun MainActivity.observeUpdateBean(result: UiState.Data<UpdateBean>) = result.onSuccess {
    // A null UpdateBean leaves the update views and the dialog untouched.
    it?.let { bean ->
        val cVersion = updateBinding.cVersion
        val cancel = updateBinding.cancel
        val nVersion = updateBinding.nVersion
        val submit = updateBinding.submit
        val dec = updateBinding.dec
        val buttonLl = updateBinding.buttonLl
        val updateLl = updateBinding.updateLl
        val updateRoot = updateBinding.root
        // "3.0.16" is passed as the current version. The callback hands the chosen download URL
        // and the path to save the APK at to downLoadFile.
        bean.updateView(
            this@observeUpdateBean,
            "3.0.16",
            cVersion,
            cancel,
            nVersion,
            submit,
            dec,
            buttonLl,
            updateLl,
            updateRoot,
            dialog
        ) { url, filePath ->
            commonViewModel.downLoadFile(
                url,
                filePath
            )
        }
    }
}
