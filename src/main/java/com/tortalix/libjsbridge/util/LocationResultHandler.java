/*
 * One-argument function that takes a LocationResult and forwards it with its stored target. Kind 0
 * treats the target as a two-argument function for the configByLocation result handler. Any other
 * kind treats it as a JS-bridge CallBackFunction and sends the result through LocationHelper. The
 * target type must match kind.
 */
package com.tortalix.libjsbridge.util;

public final class LocationResultHandler implements kotlin.jvm.functions.Function1 {
    public final int kind;
    public final Object target;

    public LocationResultHandler(int i, Object obj) {
        this.kind = i;
        this.target = obj;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                return JsUtilKt$configByLocation$1.onLocationResult((kotlin.jvm.functions.Function2) this.target, (com.tortalix.libjsbridge.bean.LocationResult) obj);
            default:
                return com.tortalix.libjsbridge.util.LocationHelper.sendLocationResult((com.tortalix.libjsbridge.jsbridge.CallBackFunction) this.target, (com.tortalix.libjsbridge.bean.LocationResult) obj);
        }
    }
}
