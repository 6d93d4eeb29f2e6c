/*
 * Calls one of two handlers in GestureSettingActivity$bindView$1 with the held activity, chosen by
 * kind, and returns whatever that handler returns.
 */
package com.tortalix.mmcp.module.home.activity;

import kotlin.jvm.functions.Function0;

/** Function0.invoke() dispatch trampoline. */
public final class GestureSettingValueSupplier implements Function0 {
    public final int kind;
    public final GestureSettingActivity host;

    public GestureSettingValueSupplier(GestureSettingActivity host, int kind) {
        this.kind = kind;
        this.host = host;
    }

    @Override public final Object invoke() {
        switch (kind) {
            case 0: return GestureSettingActivity$bindView$1.onCompleteSuccess(host);
            // Any kind other than 0 runs this one, e.g. kind 1.
            default: return GestureSettingActivity$bindView$1.onCompleteFailure(host);
        }
    }
}
