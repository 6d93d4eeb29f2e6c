/*
 * Lets one Kotlin Function1 class serve two activities: the constructor fixes the target and the
 * branch, and invoke casts its argument and returns the callee's result unchanged.
 */
package com.tortalix.mmcp.module.wintalk;

import com.tortalix.libbase.base.BaseActivity;

import kotlin.jvm.functions.Function1;

/** Forwards a single value to the FirmVersionActivity or WinTalkStartActivity callback selected by {@code kind}. */
public final class ActivityDispatchFunction implements Function1 {
    public final int kind;
    public final BaseActivity activity;

    public ActivityDispatchFunction(BaseActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final Object invoke(Object obj) {
        // Kind 0 needs a FirmVersionActivity and a String; any other kind needs a
        // WinTalkStartActivity and a Boolean, and a mismatch throws ClassCastException.
        switch (this.kind) {
            case 0:
                return FirmVersionActivity$observer$1.onMessage((FirmVersionActivity) this.activity, (String) obj);
            default:
                return WinTalkStartActivity.onFlagChanged((WinTalkStartActivity) this.activity, (Boolean) obj);
        }
    }
}
