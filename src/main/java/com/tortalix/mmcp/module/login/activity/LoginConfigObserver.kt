/*
 * Routes the login-configuration UiState through its loading, success, fail and complete handlers.
 * The success and fail handlers act only while fromScanUrl is non-null, and onConfigDone resets it
 * to null and refreshes the config state.
 */
package com.tortalix.mmcp.module.login.activity

import com.tortalix.libbase.base.state.UiState
import com.tortalix.libbase.base.state.XResult
import com.tortalix.libbase.base.util.SharePreferenceUtil
import com.tortalix.libbase.base.view.ToastManager
import com.tortalix.libmmcpcommon.bean.LoginConfig
import com.tortalix.libpush.push.PushManager

/**
 * 登录配置请求结果观察
 */
fun LoginActivity.observeLoginConfig(data: UiState.Data<LoginConfig>){
    data.onLoading {
        showConfigLoading(it)
    }.onSuccess {
        onConfigLoaded(it)
    }.onFail {
        onConfigFail(it)
    }.onComplete {
        onConfigDone(it)
    }
}

fun LoginActivity.showConfigLoading(show:Boolean){
    autoLoading("配置中···",show)
}

fun LoginActivity.onConfigLoaded(config: LoginConfig?){
    // On success, stale tab order and environment-switch keys are cleared before the scanned URL
    // is saved synchronously as BASEURL.
    fromScanUrl?.apply {
        SharePreferenceUtil.clear("tabs_sort","IS_SWITCH_ENVIRONMENT")
        SharePreferenceUtil.putSync("BASEURL",this)
        PushManager.setBadgeNum(0,this@onConfigLoaded)
        with(ToastManager){ this@onConfigLoaded.showToast("配置成功",ToastManager.ToastType.SUCCESS) }
    }
}

fun LoginActivity.onConfigFail(fail: XResult.FAIL<*>){
    // On failure, the message is shown and the network config state is rechecked.
    fromScanUrl?.apply {
        with(ToastManager){ this@onConfigFail.showToast(fail.msg) }
        checkNetConfigState()
    }
}

fun LoginActivity.onConfigDone(result: XResult<*>){
    // Clearing it makes later success or failure results no-ops until fromScanUrl is set again.
    fromScanUrl = null
    setLoginConfigState()
}
