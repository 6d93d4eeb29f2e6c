/*
 * Handles the verification-code request. Loading toggles a progress view. Success starts a
 * countdown on codeTv. Failure shows a toast with the server message or a default string.
 */
package com.tortalix.mmcp.module.login.activity

import com.tortalix.libbase.base.state.UiState
import com.tortalix.libbase.base.state.XResult
import com.tortalix.libbase.base.util.showCountDownView
import com.tortalix.libbase.base.view.ToastManager
import com.tortalix.libcommon.R
import com.tortalix.libmmcpcommon.bean.VerifyCodeBean

/**
 * 验证码请求观察
 */
fun LoginActivity.observeVerifyCode(data: UiState.Data<VerifyCodeBean>){
    data.onLoading {
        showVerifyLoading(it)
    }.onSuccess {
        showCodeCountDown(it)
    }.onFail {
        onVerifyFail(it)
    }
}

fun LoginActivity.showVerifyLoading(show: Boolean){
    autoLoading(getString(R.string.login_text_14),show)
}

fun LoginActivity.showCodeCountDown(bean: VerifyCodeBean?){
    // Falls back to 60 when the bean or its retryInterval is null.
    showCountDownView(vBinding.codeTv, bean?.retryInterval ?: 60)
}

fun LoginActivity.onVerifyFail(fail: XResult.FAIL<*>){
    with(ToastManager){ showToast(fail.msg.ifEmpty { getString(R.string.login_text_20) }) }
}
