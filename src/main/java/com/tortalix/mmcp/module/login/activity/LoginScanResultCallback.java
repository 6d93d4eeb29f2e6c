/*
 * Receives an activity result and passes it, cast to XScanResult, to LoginActivity.onScanResult
 * together with the page it was created with.
 */
package com.tortalix.mmcp.module.login.activity;

import androidx.activity.result.ActivityResultCallback;

import callback.ResultCallbackAdapter;

import com.tortalix.libbase.base.BaseActivity;
import com.tortalix.libjsbridge.activity.scan.XScanResult;

/**
 * 扫码结果回调，交给登录页处理
 */
public final class LoginScanResultCallback implements ActivityResultCallback, ResultCallbackAdapter {

    /**
     * Stored as a BaseActivity but cast to LoginActivity on every result, so it must be built with
     * a LoginActivity.
     */
    public final BaseActivity activity;

    public LoginScanResultCallback(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onActivityResult(Object obj) {
        LoginActivity.onScanResult((LoginActivity) this.activity, (XScanResult) obj);
    }
}
