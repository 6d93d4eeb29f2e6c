/*
 * Adapts a one-argument Kotlin function to one of two static handlers picked by kind and returns
 * the handler's result.
 */
package com.tortalix.mmcp.module.home.activity;

import com.tortalix.libbase.base.BaseActivity;

import kotlin.jvm.functions.Function1;

/** Function1.invoke(p1) dispatch trampoline. */
public final class BaseActivityResultHandler implements Function1 {
    public final int kind;
    public final BaseActivity host;

    public BaseActivityResultHandler(BaseActivity host, int kind) {
        this.kind = kind;
        this.host = host;
    }

    @Override public final Object invoke(Object p1) {
        switch (kind) {
            case 0: return TabActivity$observer$1.postSwitchCampusEvent((TabActivity) host, (String) p1);
            // Kinds other than 0 come here, and the argument must then be an Integer; a null
            // argument passes the cast unchanged.
            default: return GestureVerifyActivity.onLoginTypeSelected((GestureVerifyActivity) host, (Integer) p1);
        }
    }
}
