package com.tortalix.mmcp.module.home.activity

import com.tortalix.libbase.base.state.UiState
import com.tortalix.libmmcpcommon.bean.UpdateBean
import com.tortalix.libmmcpcommon.utils.updateView

internal fun MainNewActivity.observeAppUpdateLiveData(result: UiState.Data<UpdateBean>) {
    result.onSuccess { updateBean ->
        updateBean?.let {
            // A null updateBean shows nothing. The download callback hands the input and output
            // paths to commonViewModel rather than downloading here.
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
            ) { inputPath, outputPath ->
                commonViewModel.downLoadFile(inputPath, outputPath)
            }
        }
    }
}
