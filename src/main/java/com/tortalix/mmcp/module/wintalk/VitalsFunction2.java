/*
 * Adapts two VitalsActivity callbacks to the Kotlin two-argument function type, casting both
 * arguments to the types the chosen callback takes and returning its result.
 */
package com.tortalix.mmcp.module.wintalk;

import java.io.File;

import kotlin.jvm.functions.Function2;

/** Forwards two values to the VitalsActivity callback selected by {@code kind}. */
public final class VitalsFunction2 implements Function2 {
    public final int kind;
    public final VitalsActivity activity;

    public VitalsFunction2(VitalsActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Kind 0 takes two Strings; any other kind unboxes a Float from the first argument, where
        // null throws NullPointerException, and expects a File as the second.
        switch (this.kind) {
            case 0:
                {
                    String first = (String) obj;
                    String second = (String) obj2;
                    return VitalsActivity.onStringsReceived(this.activity, first, second);
                }
            default:
                {
                    float floatValue = (Float) obj;
                    File file = (File) obj2;
                    return VitalsActivity.onFileProgress(this.activity, floatValue, file);
                }
        }
    }
}
