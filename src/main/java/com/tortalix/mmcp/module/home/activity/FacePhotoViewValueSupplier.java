/*
 * Supplies a value on demand by calling one of two no-argument handlers in
 * FacePhotoViewActivity$observer$1 with the held activity, chosen by kind.
 */
package com.tortalix.mmcp.module.home.activity;

import kotlin.jvm.functions.Function0;

/** Function0.invoke() dispatch trampoline. */
public final class FacePhotoViewValueSupplier implements Function0 {
    public final int kind;
    public final FacePhotoViewActivity host;

    public FacePhotoViewValueSupplier(FacePhotoViewActivity host, int kind) {
        this.kind = kind;
        this.host = host;
    }

    @Override public final Object invoke() {
        switch (kind) {
            case 0: return FacePhotoViewActivity$observer$1.hideProgressBar(host);
            // Every kind but 0 falls through to this call.
            default: return FacePhotoViewActivity$observer$1.showErrorState(host);
        }
    }
}
