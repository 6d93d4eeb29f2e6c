package com.tortalix.mmcp.module.wintalk;

import com.tortalix.libjsbridge.util.ImageApngDrawable;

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
        // Only kind 0 returns the device-list adapter; every other kind returns the search
        // animation, and each call computes it again.
        switch (this.kind) {
            case 0:
                return this.activity.new BlueToothDeviceAdapter();
            default:
                return new ImageApngDrawable(this.activity.getVBinding().searchIg, "blue_search.png");
        }
    }
}
