/*
 * Turns six VitalsActivity value providers into Kotlin Function0 objects; each call asks the
 * chosen provider again with the captured activity and returns its result unchanged.
 */
package com.tortalix.mmcp.module.wintalk;

import kotlin.jvm.functions.Function0;

/** Supplies the VitalsActivity value selected by {@code kind}. */
public final class VitalsSupplier implements Function0 {
    public final int kind;
    public final VitalsActivity activity;

    public VitalsSupplier(VitalsActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        // Kind 0 is served by VitalsActivity$observer$1; kinds 1 to 4, and then 5 together with
        // every out-of-range kind, use the activity's own providers in order.
        switch (this.kind) {
            case 0:
                return VitalsActivity$observer$1.provideValue(this.activity);
            case 1:
                return VitalsActivity.provideFirst(this.activity);
            case 2:
                return VitalsActivity.provideSecond(this.activity);
            case 3:
                return VitalsActivity.provideThird(this.activity);
            case 4:
                return VitalsActivity.provideFourth(this.activity);
            default:
                return VitalsActivity.provideFifth(this.activity);
        }
    }
}
