/*
 * Drives a phone-number change screen with two modes, chosen by the integer "args" extra. With any
 * value other than 1, the stored mobile is shown locked, and a code is requested and checked
 * through LoginViewModel. A passed check opens ModifyPwdActivity with the phone and a verify
 * value. With 1, the user types a new number: submitting the stored number only warns, and any
 * other number calls exitUser. Results of the code request and the check arrive as states
 * collected in observer.
 */
package com.tortalix.mmcp.module.login.activity

import com.tortalix.libbase.base.BaseActivity
import com.tortalix.libbase.base.route.navigationActivity
import com.tortalix.libbase.base.util.nullTOEmpty
import com.tortalix.libbase.base.util.showCountDownView
import com.tortalix.libbase.base.view.ToastManager
import com.tortalix.libcommon.R
import com.tortalix.libmmcpcommon.model.CommonViewModel
import com.tortalix.libmmcpcommon.utils.checkEnableTv
import com.tortalix.libmmcpcommon.utils.exitUser
import com.tortalix.libmmcpcommon.utils.getEndTag
import com.tortalix.mmcp.databinding.ActivityModifyPhoneBinding
import com.tortalix.mmcp.module.login.model.LoginViewModel
import android.view.View
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * 修改手机号
 */
class ModifyPhoneActivity : BaseActivity<ActivityModifyPhoneBinding>() {

    companion object

    /**
     * The account and watermark come from commonViewModel, while code requests and checks go
     * through loginViewModel.
     */
    private val commonViewModel: CommonViewModel by viewModel()
    private val loginViewModel: LoginViewModel by viewModel()

    override val statusView: View get() = vBinding.customBar

    override fun bindView() {
        vBinding.watermark.setWaterMark(commonViewModel.waterMark, this, com.tortalix.mmcp.R.drawable.theme_bg)
        // "args" is 1 when the page is opened to enter the new phone number
        val load = intent?.getIntExtra("args", -1) == 1
        if (load) {
            vBinding.title.text = getString(R.string.modify_phone_title1)
            vBinding.phoneTv.hint = getString(R.string.modify_phone_text2)
        } else {
            vBinding.title.text = getString(R.string.modify_phone_title)
            vBinding.phoneTv.setText(commonViewModel.account?.userMobile.nullTOEmpty())
            // Disabling the field keeps the code request and the passed phone tied to the stored
            // number.
            vBinding.phoneTv.isEnabled = false
        }
        vBinding.endTagTv.text = getEndTag()
        checkEnableTv(vBinding.phoneTv, vBinding.codeEv, vBinding.submitTv, vBinding.codeTv)
        vBinding.codeTv.setOnClickListener {
            loginViewModel.getVerifyCode(vBinding.phoneTv.text.toString())
        }
        vBinding.submitTv.setOnClickListener {
            if (load) {
                val account = commonViewModel.account
                // With a null account, null is compared with the typed text and is never equal, so
                // the flow goes on to exitUser.
                if (account?.userMobile == vBinding.phoneTv.text.toString()) {
                    ToastManager.showToast(
                        this, "请输入新的手机号码",
                        ToastManager.ToastType.WARN
                    )
                    return@setOnClickListener
                }
                exitUser(this)
            } else {
                // The outcome is not handled here; it is handled in the checkVerifyState collector
                // in observer.
                loginViewModel.checkVerifyCode(vBinding.codeEv.text.toString())
            }
        }
    }

    override fun observer() {
        loginViewModel.verifyState.xCollect { data ->
            data.onLoading { autoLoading(getString(R.string.login_text_14), it) }
                .onSuccess { showCountDownView(vBinding.codeTv, it?.retryInterval ?: 60) }
                .onFail { ToastManager.showToast(this@ModifyPhoneActivity, it.msg) }
        }
        loginViewModel.checkVerifyState.xCollect { data ->
            data.onLoading { autoLoading(getString(R.string.login_text_15), it) }
                .onSuccess {
                    // This reads the same extra as bindView; false means the mode that shows the
                    // locked stored number.
                    val isModify = intent?.getIntExtra("args", -1) == 1
                    if (!isModify) {
                        val title = getString(R.string.modify_title)
                        val arg = hashMapOf(
                            "phone" to vBinding.phoneTv.text.toString(),
                            "verifyCode" to loginViewModel
                                .getLegalVerifyHeadOrId(it.nullTOEmpty())
                        )
                        navigationActivity(ModifyPwdActivity::class.java, title, arg)
                    } else {
                        // Reopens this screen with 1, which is the new-number mode.
                        navigationActivity(ModifyPhoneActivity::class.java, 1)
                    }
                }
                .onFail { ToastManager.showToast(this@ModifyPhoneActivity, it.msg) }
        }
    }

}
