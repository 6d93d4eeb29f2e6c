/*
 * Lets the user set a new password in one of three ways, chosen from the intent's map params:
 * replacing a default password, changing it with the old password, or resetting it with a phone
 * number and a verification code. bindView reads the strong-password flag from preferences,
 * decides which fields show and wires the submit button, which checks the input locally before
 * making one LoginViewModel request. observer collects resetPwdState from the same view model to
 * show loading and then either toast the failure or call exitUser.
 */
package com.tortalix.mmcp.module.login.activity

import android.view.View
import com.tortalix.libbase.base.BaseActivity
import com.tortalix.libbase.base.Tuple2
import com.tortalix.libbase.base.state.XResult
import com.tortalix.libbase.base.util.EncryptUtil
import com.tortalix.libbase.base.util.SharePreferenceUtil
import com.tortalix.libbase.base.util.libBaseIsDebug
import com.tortalix.libbase.base.util.nullTOEmpty
import com.tortalix.libbase.base.view.ToastManager
import com.tortalix.libcommon.R as CommonR
import com.tortalix.libmmcpcommon.model.CommonViewModel
import com.tortalix.libmmcpcommon.utils.getEndTag
import com.tortalix.libmmcpcommon.utils.exitUser
import com.tortalix.libmmcpcommon.utils.isLegalPwd
import com.tortalix.libmmcpcommon.utils.setPwdVisibleAndInVisible
import com.tortalix.mmcp.R
import com.tortalix.mmcp.databinding.ActivityModifyPwdBinding
import com.tortalix.mmcp.module.login.model.LoginViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

class ModifyPwdActivity : BaseActivity<ActivityModifyPwdBinding>() {
    private val loginViewModel by viewModel<LoginViewModel>()

    private val commonViewModel by viewModel<CommonViewModel>()

    override val statusView: View
        get() = vBinding.customBar

    override fun bindView() {
        //判断是否要求强密码（本地存储的值可能经过加密）
        var strongPwd = SharePreferenceUtil.preferences.getString("IS_STRONG_PASSWORD", "").nullTOEmpty()
        // The stored flag is decrypted only when a random key exists; otherwise the raw stored
        // string is used as it is.
        if (SharePreferenceUtil.randomKey.isNotEmpty()) {
            strongPwd = EncryptUtil.decryptStringAES(strongPwd, SharePreferenceUtil.randomKey).nullTOEmpty()
        }
        // toBooleanStrictOrNull accepts only exactly "true" or "false", so "True" or text that did
        // not decrypt gives false, and stronger rules apply only for "true".
        val flag = if (strongPwd.isEmpty()) false else strongPwd.toBooleanStrictOrNull() ?: false
        if (flag) {
            vBinding.tip2.text = getString(CommonR.string.forget_text8)
        }
        vBinding.watermark.setWaterMark(commonViewModel.waterMark, this, R.drawable.theme_bg)
        //有原密码或没有手机号时，显示原密码框
        val oldPwd = try {
            // The cast throws if the stored value is not a String; the catch turns that into null
            // so the value counts as absent.
            getMapParams(intent)?.get("DEFAULT_PWD") as String?
        } catch (e: Exception) {
            if (libBaseIsDebug) e.printStackTrace()
            null
        }
        val phone = try {
            getMapParams(intent)?.get("phone") as String?
        } catch (e: Exception) {
            if (libBaseIsDebug) e.printStackTrace()
            null
        }
        // For example, with a phone and no DEFAULT_PWD the field is GONE (code-based reset), while
        // a DEFAULT_PWD keeps it VISIBLE even when a phone is present.
        vBinding.originPwdLl.visibility =
            if (!phone.isNullOrEmpty() && oldPwd.isNullOrEmpty()) View.GONE else View.VISIBLE
        if (oldPwd != null) {
            vBinding.originPwdEv.setText(oldPwd)
        }
        vBinding.endTagTv.text = getEndTag()
        arrayOf(
            Tuple2(vBinding.pwdEv, vBinding.pwdHs),
            Tuple2(vBinding.rPwdEv, vBinding.rPwdHs),
            Tuple2(vBinding.originPwdEv, vBinding.originPwdHs)
        ).forEach {
            // Each pair ties a password field to the view that toggles whether its text is shown.
            setPwdVisibleAndInVisible(it.first, it.second, R.drawable.pwd_hide, R.drawable.pwd_show)
        }
        //------------------------------点击事件--------------------
        vBinding.submitTv.setOnClickListener {
            val pwd = vBinding.pwdEv.text.toString()
            val rPwd = vBinding.rPwdEv.text.toString()
            val oPwd = vBinding.originPwdEv.text.toString()
            //校验密码是否符合规则
            val errorContent = pwd.isLegalPwd(flag)
            if (errorContent != null) {
                ToastManager.showToast(this, errorContent)
                return@setOnClickListener
            }
            //校验两次密码是否相同
            if (pwd != rPwd) {
                ToastManager.showToast(
                    this,
                    getString(CommonR.string.forget_text3),
                    ToastManager.ToastType.WARN
                )
                return@setOnClickListener
            }
            //当前修改为默认密码，不需要校验原密码
            if (!oldPwd.isNullOrEmpty()) {
                val phoneParam = try {
                    getMapParams(intent)?.get("phone") as String?
                } catch (e: Exception) {
                    if (libBaseIsDebug) e.printStackTrace()
                    null
                }
                loginViewModel.refreshPwd(pwd, oPwd, phoneParam)
                return@setOnClickListener
            }
            // Visibility was fixed in the code above, so reaching here with the field visible
            // means a change that needs the old password.
            if (vBinding.originPwdLl.visibility == View.VISIBLE) {
                if (oPwd.isEmpty()) {
                    ToastManager.showToast(
                        this,
                        getString(CommonR.string.forget_text7),
                        ToastManager.ToastType.WARN
                    )
                    return@setOnClickListener
                }
                loginViewModel.resetPwdNew(pwd, oPwd)
            } else {
                //找回密码
                val code = try {
                    getMapParams(intent)?.get("verifyCode") as String?
                } catch (e: Exception) {
                    if (libBaseIsDebug) e.printStackTrace()
                    null
                }
                // Without a verifyCode param the click does nothing and shows no message.
                if (code != null) {
                    val phoneParam = try {
                        getMapParams(intent)?.get("phone") as String?
                    } catch (e: Exception) {
                        if (libBaseIsDebug) e.printStackTrace()
                        null
                    }
                    // A missing phone is sent as an empty string.
                    loginViewModel.resetPwd(
                        phoneParam
                            .nullTOEmpty(), pwd, code
                    )
                }
            }
        }
    }


    override fun observer() {
        super.observer()
        // While a request runs, a loading dialog shows the forget_text4 text.
        xCollect(loginViewModel.resetPwdState) {
            it.onLoading { isLoading ->
                autoLoading(getString(CommonR.string.forget_text4), isLoading)
            }.onComplete {
                // Inside onComplete, this is the XResult, so msg is the failure's message and the
                // activity must be named explicitly as the toast context.
                when (this) {
                    is XResult.FAIL -> ToastManager.showToast(this@ModifyPwdActivity, msg)
                    is XResult.SUCCESS -> {
                        exitUser()
                    }
                }
            }
        }
    }

    companion object
}
