/*
 * A no-argument callback that stores a page plus one value and, when invoked, passes both to one
 * of three handlers picked by a fixed index, returning whatever that handler returns.
 */
package com.tortalix.mmcp.module.login.activity;

import com.tortalix.libbase.base.BaseActivity;
import com.tortalix.libjsbridge.bean.MatchHospitalBean;
import com.tortalix.libmmcpcommon.bean.LoginMethod;

import kotlin.jvm.functions.Function0;

/**
 * 持有页面和一个参数的无参回调适配器，按序号转到对应的处理方法
 */
public final class ActivityArgSupplier implements Function0 {

    public final int index;
    public final BaseActivity activity;
    public final Object arg;

    public ActivityArgSupplier(BaseActivity activity, Object arg, int index) {
        this.index = index;
        this.activity = activity;
        this.arg = arg;
    }

    @Override
    public final Object invoke() {
        switch (index) {
            case 0:
                return LoginActivity$observer$7.confirmMatchHospital((LoginActivity) activity, (MatchHospitalBean) arg);
            case 1:
                return LoginActivity.selectLoginMethod((LoginActivity) activity, (LoginMethod) arg);
            default:
                // Every index other than 0 and 1 lands here, so the activity must be a
                // VerifyCodeActivity and arg a String, or the casts throw ClassCastException.
                return VerifyCodeActivity.onCodeComplete((VerifyCodeActivity) activity, (String) arg);
        }
    }
}
