/*
 * Takes the AlertDialog passed to invoke and runs the storage permission check for kind 0, or the
 * location check for any other kind. The activity and two zero-argument callbacks captured at
 * construction go along with it. The dialog is supplied per call rather than stored, so the
 * instance works with whichever dialog invokes it.
 */
package com.tortalix.libjsbridge.util;

public final class DialogAltAction implements kotlin.jvm.functions.Function1 {
    public final int kind;
    public final com.tortalix.libbase.base.BaseActivity activity;
    public final kotlin.jvm.functions.Function0 onCancel;
    public final kotlin.jvm.functions.Function0 onConfirm;

    /**
     * The first function becomes onConfirm and the second onCancel, and both reach the check
     * helper in that order; both have the same type, so swapping them at a call site compiles but
     * swaps the callbacks the check receives.
     */
    public DialogAltAction(com.tortalix.libbase.base.BaseActivity baseActivity, kotlin.jvm.functions.Function0 function0, kotlin.jvm.functions.Function0 function02, int i) {
        this.kind = i;
        this.activity = baseActivity;
        this.onConfirm = function0;
        this.onCancel = function02;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                com.tortalix.libbase.base.BaseActivity baseActivity = this.activity;
                kotlin.jvm.functions.Function0 function0 = this.onConfirm;
                kotlin.jvm.functions.Function0 function02 = this.onCancel;
                // The argument is cast to AlertDialog, so invoking with any other type throws
                // ClassCastException before the check starts.
                android.app.AlertDialog alertDialog = (android.app.AlertDialog) obj;
                return JsUtilKt.runStorePermissionCheck(baseActivity, function0, function02, alertDialog);
            default:
                com.tortalix.libbase.base.BaseActivity baseActivity2 = this.activity;
                kotlin.jvm.functions.Function0 function03 = this.onConfirm;
                kotlin.jvm.functions.Function0 function04 = this.onCancel;
                android.app.AlertDialog alertDialog2 = (android.app.AlertDialog) obj;
                return JsUtilKt.runLocationPermissionCheck(baseActivity2, function03, function04, alertDialog2);
        }
    }
}
