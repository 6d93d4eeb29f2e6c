/*
 * Shares one Function0 class between RealRecognitionService and FirmVersionActivity by holding the
 * target as a ContextWrapper and casting it, on each call, to the type the chosen branch needs.
 */
package com.tortalix.mmcp.module.wintalk;

import android.content.ContextWrapper;

import kotlin.jvm.functions.Function0;

/** Supplies the service or activity value selected by {@code kind}. */
public final class ServiceContextSupplier implements Function0 {
    public final int kind;
    public final ContextWrapper wrapper;

    public ServiceContextSupplier(ContextWrapper wrapper, int kind) {
        this.kind = kind;
        this.wrapper = wrapper;
    }

    @Override
    public final Object invoke() {
        // Kinds 0 and 1 need a RealRecognitionService and any other kind a FirmVersionActivity; a
        // mismatch throws ClassCastException only when invoke runs.
        switch (this.kind) {
            case 0:
                return RealRecognitionService.provideFirst((RealRecognitionService) this.wrapper);
            case 1:
                return RealRecognitionService.provideSecond((RealRecognitionService) this.wrapper);
            default:
                return FirmVersionActivity.provideValue((FirmVersionActivity) this.wrapper);
        }
    }
}
