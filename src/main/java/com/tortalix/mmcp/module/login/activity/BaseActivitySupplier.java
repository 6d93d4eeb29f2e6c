/*
 * A no-argument callback that holds a page and, on invoke, runs one of three actions chosen by the
 * index fixed at construction.
 */
package com.tortalix.mmcp.module.login.activity;

import com.tortalix.libbase.base.BaseActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * 持有页面的无参回调适配器，按序号转到对应页面的处理方法
 */
public final class BaseActivitySupplier implements Function0 {

    public final int index;
    public final BaseActivity activity;

    public BaseActivitySupplier(BaseActivity activity, int index) {
        this.index = index;
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        switch (index) {
            case 0: {
                return SplashActivity$start$1.onGranted((SplashActivity) this.activity);
            }
            case 1: {
                return SplashActivity.showActivation((SplashActivity) this.activity);
            }
            // Any index besides 0 and 1 closes the CAWebActivity directly, and Unit.INSTANCE is
            // returned because Function0 must yield an object even when there is no result.
            default: {
                ((CAWebActivity) this.activity).finish();
                return Unit.INSTANCE;
            }
        }
    }
}
