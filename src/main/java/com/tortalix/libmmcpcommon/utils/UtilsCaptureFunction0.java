/*
 * Adapts a no-argument Kotlin function to a fixed call. It captures a callback, three edit fields
 * and two labels at construction. Each time it is invoked, it hands all six to
 * AppUtilsKt.updateSubmitState and returns that call's result.
 */
package com.tortalix.libmmcpcommon.utils;

import android.widget.EditText;
import android.widget.TextView;

import kotlin.jvm.functions.Function0;

public final class UtilsCaptureFunction0 implements Function0 {
    public final Function0 callback;
    public final EditText firstInput;
    public final EditText secondInput;
    public final EditText thirdInput;
    public final TextView firstLabel;
    public final TextView secondLabel;

    public UtilsCaptureFunction0(Function0 callback, EditText firstInput, EditText secondInput, EditText thirdInput, TextView firstLabel, TextView secondLabel) {
        this.callback = callback;
        this.firstInput = firstInput;
        this.secondInput = secondInput;
        this.thirdInput = thirdInput;
        this.firstLabel = firstLabel;
        this.secondLabel = secondLabel;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        // Passes the captured references in constructor order, so swapping two arguments here
        // swaps which views that function receives.
        return AppUtilsKt.updateSubmitState(this.callback, this.firstInput, this.secondInput, this.thirdInput, this.firstLabel, this.secondLabel);
    }
}
