/*
 * Adapts a one-argument Kotlin function for dialog setup: the selector fixed at construction
 * decides whether the argument is treated as a click-listener setter or as the dialog itself, and
 * the stored action is passed to the chosen AppUtilsKt helper.
 */
package com.tortalix.libmmcpcommon.utils;

import cn.ixsatro.bottomdialog.BottomDialog;
import cn.ixsatro.bottomdialog.builder.ClickListenerSetter;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

// Shared Function1 for bottom dialog setup, dispatching by selector.
public final class UtilsDialogFunction1 implements Function1 {
    public final int selector;
    public final Function0 action;

    public UtilsDialogFunction1(Function0 action, int selector) {
        this.selector = selector;
        this.action = action;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object argument) {
        switch (this.selector) {
            case 0:
                return AppUtilsKt.setupDialogButtons(this.action, (ClickListenerSetter) argument);
            // Every non-zero selector lands here, so the argument must then be a BottomDialog or
            // the cast throws ClassCastException.
            default:
                return AppUtilsKt.configureBottomDialog(this.action, (BottomDialog) argument);
        }
    }
}
