/*
 * Turns four RealRecognitionActivity value providers into Kotlin Function0 objects; each call asks
 * the chosen provider again with the captured activity and returns its result unchanged.
 */
package com.tortalix.mmcp.module.wintalk;

import kotlin.jvm.functions.Function0;

/** Supplies the RealRecognitionActivity value selected by {@code kind}. */
public final class RealRecognitionSupplier implements Function0 {
    public final int kind;
    public final RealRecognitionActivity activity;

    public RealRecognitionSupplier(RealRecognitionActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        // Kinds 0 and 1 call providers on the activity class, and 2 and 3 on two other classes;
        // every value above 2 or below 0 takes the last branch.
        switch (this.kind) {
            case 0:
                return RealRecognitionActivity.provideFirst(this.activity);
            case 1:
                return RealRecognitionActivity.provideSecond(this.activity);
            case 2:
                return RealRecognitionActivity$recognitionCallback$1.provideValue(this.activity);
            default:
                return RealRecognitionActivity$serviceConnection$1.provideValue(this.activity);
        }
    }
}
