/*
 * Adapts a one-argument Kotlin function to two handlers in LoginConfirmActivity$observer$1, chosen
 * by kind, and returns the handler's result.
 */
package com.tortalix.mmcp.module.home.activity;

import com.tortalix.libbase.base.state.XResult;

import kotlin.jvm.functions.Function1;

/** Function1.invoke(p1) dispatch trampoline. */
public final class LoginConfirmObserverHandler implements Function1 {
    public final int kind;
    public final LoginConfirmActivity host;

    public LoginConfirmObserverHandler(LoginConfirmActivity host, int kind) {
        this.kind = kind;
        this.host = host;
    }

    @Override public final Object invoke(Object p1) {
        switch (kind) {
            case 0: return LoginConfirmActivity$observer$1.showLoading(host, (Boolean) p1);
            // The cast is to the general XResult type rather than XResult.FAIL, so any XResult
            // subtype passes it.
            default: return LoginConfirmActivity$observer$1.finishOnResult(host, (XResult) p1);
        }
    }
}
