/*
 * Funnels eight RealRecognitionActivity callbacks through one Kotlin Function1 class. The
 * constructor fixes the activity and a branch number. invoke casts the incoming value to the type
 * that branch expects, hands it with the activity to a static helper, and returns the helper's
 * result. The helpers live on the activity and on three other classes, so kind also decides which
 * class receives the call.
 */
package com.tortalix.mmcp.module.wintalk;

import com.tortalix.libbase.base.state.XResult;

import kotlin.jvm.functions.Function1;

/** Forwards observed values to the RealRecognitionActivity callback selected by {@code kind}. */
public final class RealRecognitionObserver implements Function1 {
    public final int kind;
    public final RealRecognitionActivity activity;

    public RealRecognitionObserver(RealRecognitionActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final Object invoke(Object obj) {
        // Kinds 0, 3, 5, 6 and any other value unbox a Boolean, where null throws
        // NullPointerException; kinds 1, 2 and 4 cast to String, XResult.FAIL or XResult without
        // unboxing.
        switch (this.kind) {
            case 0:
                {
                    boolean booleanValue = (Boolean) obj;
                    return RealRecognitionActivity$observer$1$1.onFlagChanged(this.activity, booleanValue);
                }
            case 1:
                return RealRecognitionActivity$observer$1$1.onMessage(this.activity, (String) obj);
            case 2:
                return RealRecognitionActivity$observer$1$1.onFail(this.activity, (XResult.FAIL) obj);
            case 3:
                {
                    boolean booleanValue = (Boolean) obj;
                    return RealRecognitionActivity$observer$1$2.onFlagChanged(this.activity, booleanValue);
                }
            case 4:
                return RealRecognitionActivity$observer$1$2.onResult(this.activity, (XResult) obj);
            case 5:
                {
                    boolean booleanValue = (Boolean) obj;
                    return RealRecognitionActivity.onFirstFlagChanged(this.activity, booleanValue);
                }
            case 6:
                {
                    boolean booleanValue = (Boolean) obj;
                    return RealRecognitionActivity.onSecondFlagChanged(this.activity, booleanValue);
                }
            default:
                {
                    boolean booleanValue = (Boolean) obj;
                    return RealRecognitionActivity$bindView$1.onFlagChanged(this.activity, booleanValue);
                }
        }
    }
}
