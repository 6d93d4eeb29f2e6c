/*
 * Sends the "args" string extra to qrcodeConfirm when submit is tapped, passes loading state to
 * autoLoading, and closes the screen once the confirm state completes.
 */
package com.tortalix.mmcp.module.home.activity

import com.tortalix.libbase.base.BaseActivity
import com.tortalix.libbase.base.util.nullTOEmpty
import com.tortalix.libmmcpcommon.model.CommonViewModel
import com.tortalix.mmcp.databinding.LayoutLoginConfirmBinding
import org.koin.androidx.viewmodel.ext.android.viewModel

class LoginConfirmActivity : BaseActivity<LayoutLoginConfirmBinding>() {
    private val commonViewModel: CommonViewModel by viewModel()

    override fun bindView() {
        vBinding.run {
            submitTv.setOnClickListener {
                // A missing intent or extra goes through nullTOEmpty instead of null, so the call
                // is still made.
                commonViewModel.qrcodeConfirm(intent?.getStringExtra("args").nullTOEmpty())
            }
            // Close and cancel both finish without confirming.
            arrayOf(close, cancel).forEach { view ->
                view.setOnClickListener {
                    finish()
                }
            }
        }
    }

    override fun observer() {
        commonViewModel.stateConfirm.xCollect { state ->
            state.onLoading {
                autoLoading(isLoading = it)
            }.onComplete {
                // Only completion closes the screen.
                finish()
            }
        }
    }
}
