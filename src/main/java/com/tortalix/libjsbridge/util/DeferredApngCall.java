/*
 * Zero-argument function that defers one of two calls until invoked: kind 0 builds a drawable from
 * an ImageApngDrawable target, and any other kind dismisses the camera permission dialog through a
 * one-argument function target. The target's type must match kind, or the cast fails.
 */
package com.tortalix.libjsbridge.util;

import kotlin.jvm.functions.Function1;

public final class DeferredApngCall implements kotlin.jvm.functions.Function0 {
    public final int kind;
    public final Object target;

    public DeferredApngCall(int i, Object obj) {
        this.kind = i;
        this.target = obj;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return ImageApngDrawable.buildAngDrawable((ImageApngDrawable) this.target);
            default:
                return JsUtilKt.dismissCameraPermissionDialog((Function1) this.target);
        }
    }
}
