/*
 * Handles the login WorkInfo result. Success stores the phone, the password choice and the cloud
 * agreement, then opens the app's main activity and finishes. Failure clears the token and picks a
 * message and follow-up action by error code. The message that the when expression yields is also
 * written to the inline error label.
 */
package com.tortalix.mmcp.module.login.activity

import android.view.View
import com.tortalix.libbase.base.route.navigationActivity
import com.tortalix.libbase.base.state.UiState
import com.tortalix.libbase.base.state.XResult
import com.tortalix.libbase.base.util.setVisible
import com.tortalix.libbase.base.util.SharePreferenceUtil
import com.tortalix.libbase.base.view.ToastManager
import com.tortalix.libcommon.R
import com.tortalix.libmmcpcommon.bean.WorkInfo
import com.tortalix.libmmcpcommon.app.CommonAPP

/**
 * 登录结果观察
 */
fun LoginActivity.observeLoginResult(data: UiState.Data<WorkInfo>){
    data.onLoading {
        showLoginLoading(it)
    }.onSuccess {
        onLoginSuccess(it)
    }.onFail {
        onLoginFail(it)
    }
}

fun LoginActivity.showLoginLoading(show: Boolean){
    autoLoading(getString(R.string.login_text_17),show)
}

fun LoginActivity.onLoginSuccess(info: WorkInfo?){
    // String.format with "%s" turns the field's CharSequence into a String, and this phone string
    // is also the preference key for the saved password.
    val phone = String.format("%s",vBinding.phoneTv.text)
    SharePreferenceUtil.putSync("PHONE",phone)
    // The password is saved or cleared only in password mode, which is when the verification-code
    // field is hidden.
    if(vBinding.codeTv.visibility!=View.VISIBLE){
        if(vBinding.checkPwd.visibility==View.VISIBLE && vBinding.checkPwd.isChecked){
            SharePreferenceUtil.putSync(phone,String.format("%s",vBinding.pwdTv.text))
        }else{
            //清除已保存的密码
            SharePreferenceUtil.clear(phone)
        }
    }
    SharePreferenceUtil.putSync("AGREE_CLOUD",vBinding.cloudCb.isChecked)
    navigationActivity((application as CommonAPP).mainActivity)
    finish()
}

fun LoginActivity.onLoginFail(fail: XResult.FAIL<*>){
    //清除token
    loginViewModel.clearToken()
    // Each branch falls back to a string resource when fail.msg is empty and yields the message as
    // the when value.
    when(fail.code){
        10444 -> {
            //切换登录验证方式
            val errorMsg = fail.msg.ifEmpty { getString(R.string.login_text_19) }
            with(ToastManager){ showToast(errorMsg,ToastManager.ToastType.WARN) }
            vBinding.codeLoginTv.visibility = View.VISIBLE
            //触发验证码登录
            vBinding.codeLoginTv.performClick()
            errorMsg
        }
        10445 -> {
            val msg = fail.msg.ifEmpty { getString(R.string.login_text_23) }
            // The password-change screen opens only when this toast is dismissed.
            with(ToastManager){ showToast(msg,ToastManager.ToastType.SUCCESS,dismiss = {openModifyPwd()}) }
            msg
        }
        else -> {
            val msg = fail.msg.ifEmpty { getString(R.string.login_error)}
            with(ToastManager){ showToast(msg) }
            msg
        }
    }.apply {
        // The inline error label is used only while submitOther is hidden.
        if(vBinding.submitOther.visibility!=View.VISIBLE){
            vBinding.loginError.setVisible(true)
            vBinding.loginError.text = this
        }
    }
}

fun LoginActivity.openModifyPwd(){
    // Passes the typed phone and password as "phone" and "DEFAULT_PWD".
    navigationActivity(ModifyPwdActivity::class.java, params = mapOf(
        "phone" to String.format("%s",vBinding.phoneTv.text),
        "DEFAULT_PWD" to String.format("%s",vBinding.pwdTv.text)
    ))
}
