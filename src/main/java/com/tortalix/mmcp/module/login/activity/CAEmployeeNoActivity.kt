/*
 * Collects an employee number, asks LoginViewModel for a second-stage CA login with it, and opens
 * CAWebActivity on success. bindView wires the input and button to loginByCA2, and observer reacts
 * to the calogin2State stream it feeds. Loading states show or hide a progress overlay, and
 * failures show a toast.
 */
package com.tortalix.mmcp.module.login.activity

import android.text.Editable
import android.text.TextWatcher
import com.tortalix.libbase.base.BaseActivity
import com.tortalix.libbase.base.route.navigationActivity
import com.tortalix.libbase.base.state.XResult
import com.tortalix.libbase.base.util.toJson
import com.tortalix.libbase.base.view.ToastManager
import com.tortalix.libcommon.R
import com.tortalix.libmmcpcommon.bean.CA2Bean
import com.tortalix.mmcp.databinding.ActivityCaEmployeeNoBinding
import com.tortalix.mmcp.module.login.model.LoginViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

class CAEmployeeNoActivity : BaseActivity<ActivityCaEmployeeNoBinding>() {

    private val loginViewModel by viewModel<LoginViewModel>()

    override fun bindView() {
        //输入监听
        vBinding.phoneTv.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // The button is enabled only while the field has at least one character, and
                // whitespace counts.
                vBinding.submitTv.isEnabled = vBinding.phoneTv.text.toString().isNotEmpty() //设置按钮是否可用
            }

            override fun afterTextChanged(s: Editable?) {}
        })
        vBinding.submitTv.setOnClickListener {
            // The raw text is sent untrimmed.
            loginViewModel.loginByCA2(vBinding.phoneTv.text.toString())
        }
    }

    override fun observer() {
        loginViewModel.calogin2State.xCollect {
            it.onLoading {
                showLoading(it)
            }.onComplete {
                handleResult(it)
            }
        }
    }

    /**
     * 显示加载动画
     */
    private fun showLoading(show: Boolean) {
        autoLoading(getString(R.string.login_text_14), show)
    }

    private fun handleResult(result: XResult<CA2Bean>) {
        when (result) {
            is XResult.SUCCESS -> {
                // The result data is serialized to JSON and handed to the next screen.
                navigationActivity(CAWebActivity::class.java, toJson(result.data!!))
            }
            is XResult.FAIL -> with(ToastManager) { showToast(result.msg) }
        }
    }

    override fun onEvent(code: String?, data: Any?) {
        // Any other event code is ignored.
        if (code == "FINISH_LOGIN_PAGE") finish()
    }
}
