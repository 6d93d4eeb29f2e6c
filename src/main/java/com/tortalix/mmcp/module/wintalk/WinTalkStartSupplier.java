package com.tortalix.mmcp.module.wintalk;

import kotlin.jvm.functions.Function0;

/** Supplies the WinTalkStartActivity value selected by {@code kind}. */
public final class WinTalkStartSupplier implements Function0 {
    public final int kind;
    public final WinTalkStartActivity activity;

    public WinTalkStartSupplier(WinTalkStartActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        // Only kind 0 returns the first value; every other kind returns the second, and each call
        // computes it again.
        switch (this.kind) {
            case 0:
                return WinTalkStartActivity.provideFirst(this.activity);
            default:
                return WinTalkStartActivity.provideSecond(this.activity);
        }
    }
}
