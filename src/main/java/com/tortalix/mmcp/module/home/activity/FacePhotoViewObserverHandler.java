/*
 * Adapts a one-argument Kotlin function to three handlers in FacePhotoViewActivity$observer$1,
 * chosen by kind, casting the argument to a Boolean, a List or an XResult.FAIL and returning the
 * result.
 */
package com.tortalix.mmcp.module.home.activity;

import com.tortalix.libbase.base.state.XResult;

import java.util.List;

import kotlin.jvm.functions.Function1;

/** Function1.invoke(p1) dispatch trampoline. */
public final class FacePhotoViewObserverHandler implements Function1 {
    public final int kind;
    public final FacePhotoViewActivity host;

    public FacePhotoViewObserverHandler(FacePhotoViewActivity host, int kind) {
        this.kind = kind;
        this.host = host;
    }

    @Override public final Object invoke(Object p1) {
        switch (kind) {
            case 0: return FacePhotoViewActivity$observer$1.onLoadingChanged(host, (Boolean) p1);
            case 1: return FacePhotoViewActivity$observer$1.onFaceListLoaded(host, (List) p1);
            // Any kind other than 0 or 1 arrives here and needs an XResult.FAIL argument.
            default: return FacePhotoViewActivity$observer$1.onFaceLoadFailed(host, (XResult.FAIL) p1);
        }
    }
}
