/*
 * Funnels eight VitalsActivity callbacks through one Kotlin Function1 class. The constructor fixes
 * the activity and a branch number. invoke casts the incoming value to the type that branch
 * expects, passes it with the activity to a static helper, and returns the helper's result.
 * Besides the activity's own helpers, two other classes receive calls, so kind also decides which
 * class handles the value.
 */
package com.tortalix.mmcp.module.wintalk;

import com.tortalix.libbase.base.state.XResult;

import kotlin.jvm.functions.Function1;

/** Forwards observed values to the VitalsActivity callback selected by {@code kind}. */
public final class VitalsObserver implements Function1 {
    public final int kind;
    public final VitalsActivity activity;

    public VitalsObserver(VitalsActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final Object invoke(Object obj) {
        // Kind 6 is the only branch taking an Integer, and 1 and 2 take a String and an
        // XResult.FAIL; 0, 3, 4, 5 and any other value unbox a Boolean, where null throws
        // NullPointerException.
        switch (this.kind) {
            case 0:
                {
                    boolean booleanValue = (Boolean) obj;
                    return VitalsActivity$observer$1.onFlagChanged(this.activity, booleanValue);
                }
            case 1:
                return VitalsActivity$observer$1.onMessage(this.activity, (String) obj);
            case 2:
                return VitalsActivity$observer$1.onFail(this.activity, (XResult.FAIL) obj);
            case 3:
                {
                    boolean booleanValue = (Boolean) obj;
                    return VitalsActivity.onFirstFlagChanged(this.activity, booleanValue);
                }
            case 4:
                {
                    boolean booleanValue = (Boolean) obj;
                    return VitalsActivity.onSecondFlagChanged(this.activity, booleanValue);
                }
            case 5:
                {
                    boolean booleanValue = (Boolean) obj;
                    return VitalsActivity.onThirdFlagChanged(this.activity, booleanValue);
                }
            case 6:
                {
                    int intValue = (Integer) obj;
                    return VitalsActivity.onValueChanged(this.activity, intValue);
                }
            default:
                {
                    boolean booleanValue = (Boolean) obj;
                    return VitalsActivity$bindView$1.onFlagChanged(this.activity, booleanValue);
                }
        }
    }
}
