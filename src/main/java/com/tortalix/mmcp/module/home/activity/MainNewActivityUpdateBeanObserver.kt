package com.tortalix.mmcp.module.home.activity

import com.tortalix.libbase.base.state.UiState
import com.tortalix.libmmcpcommon.bean.UpdateBean
import com.tortalix.libmmcpcommon.utils.updateView

internal fun MainNewActivity.observeUpdateBean(result: UiState.Data<UpdateBean>) {
    result.onSuccess { updateBean ->
        updateBean?.let {
            // A null updateBean shows nothing. The download callback hands the download URL and
            // the path to save the APK at to commonViewModel rather than downloading here.
            it.updateView(
                this,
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
                commonViewModel.downLoadFile(url, filePath)
            }
        }
    }
}
