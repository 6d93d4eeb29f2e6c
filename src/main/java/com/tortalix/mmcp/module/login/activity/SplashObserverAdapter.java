/*
 * A one-argument callback for SplashActivity, routed by index: 0 and 1 send an XResult to the
 * onResult of SplashActivity$observer$1 or SplashActivity$observer$2, 2 sends a Boolean to
 * SplashActivity$start$1.onPermissionResult, and any other index sends a Boolean to
 * SplashActivity.onActivationChecked.
 */
package com.tortalix.mmcp.module.login.activity;

import com.tortalix.libbase.base.state.XResult;

import kotlin.jvm.functions.Function1;

/**
 * 启动页回调适配器，按序号转到对应的处理方法
 */
public final class SplashObserverAdapter implements Function1 {

    public final int index;
    public final SplashActivity activity;

    public SplashObserverAdapter(SplashActivity activity, int index) {
        this.index = index;
        this.activity = activity;
    }

    @Override
    public final Object invoke(Object obj) {
        // The cases have no braces, so each local is scoped to the whole switch, and distinct
        // names such as netResult and netResult2 keep them from clashing.
        switch (index) {
            case 0:
                XResult netResult = (XResult) obj;
                return SplashActivity$observer$1.onResult(activity, netResult);
            case 1:
                XResult netResult2 = (XResult) obj;
                return SplashActivity$observer$2.onResult(activity, netResult2);
            case 2:
                boolean state = ((Boolean) obj).booleanValue();
                return SplashActivity$start$1.onPermissionResult(activity, state);
            default:
                boolean isActivated = ((Boolean) obj).booleanValue();
                return SplashActivity.onActivationChecked(activity, isActivated);
        }
    }
}
