/*
 * Adapts a one-argument Kotlin function to seven static handlers for one
 * FaceDetectOrRegisterActivity, chosen by kind; the argument is cast per case to a String, an
 * XResult.FAIL, a Boolean or an Integer, and the handler's result is returned.
 */
package com.tortalix.mmcp.module.home.activity;

import com.tortalix.libbase.base.state.XResult;

import kotlin.jvm.functions.Function1;

/** Function1.invoke(p1) dispatch trampoline. */
public final class FaceDetectOrRegisterObserverHandler implements Function1 {
    public final int kind;
    public final FaceDetectOrRegisterActivity host;

    public FaceDetectOrRegisterObserverHandler(FaceDetectOrRegisterActivity host, int kind) {
        this.kind = kind;
        this.host = host;
    }

    @Override public final Object invoke(Object p1) {
        switch (kind) {
            case 0: return FaceDetectOrRegisterActivity$observer$1.onDetectSuccess(host, (String) p1);
            // Kinds 0 and 1 share one observer class, splitting a String success from an
            // XResult.FAIL failure; kinds 2 to 4 share the next one.
            case 1: return FaceDetectOrRegisterActivity$observer$1.onDetectFail(host, (XResult.FAIL) p1);
            case 2: return FaceDetectOrRegisterActivity$observer$2.onLoadingChanged(host, (Boolean) p1);
            case 3: return FaceDetectOrRegisterActivity$observer$2.onRegisterSuccess(host, (String) p1);
            case 4: return FaceDetectOrRegisterActivity$observer$2.onRegisterFail(host, (XResult.FAIL) p1);
            case 5: return FaceDetectOrRegisterActivity.onPermissionResult(host, (Boolean) p1);
            default: return FaceDetectOrRegisterActivity.onProgressChanged(host, (Integer) p1);
        }
    }
}
