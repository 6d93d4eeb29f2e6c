/*
 * A one-argument callback that keeps no page: index 0 maps an EmpInfo through
 * LoginActivity$observer$1.mapEmpInfo, and any other index passes an AlertDialog to
 * SplashActivity.dismissDialog.
 */
package com.tortalix.mmcp.module.login.activity;

import android.app.AlertDialog;

import com.tortalix.libmmcpcommon.bean.EmpInfo;

import kotlin.jvm.functions.Function1;

/**
 * 不持有页面的回调适配器，按序号转到对应的静态处理方法
 */
public final class LoginDispatchAdapter implements Function1 {

    public final int index;

    public LoginDispatchAdapter(int index) {
        this.index = index;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (index) {
            case 0:
                // With no stored page, each branch works from the argument alone.
                EmpInfo it = (EmpInfo) obj;
                return LoginActivity$observer$1.mapEmpInfo(it);
            default:
                AlertDialog alertDialog = (AlertDialog) obj;
                return SplashActivity.dismissDialog(alertDialog);
        }
    }
}
