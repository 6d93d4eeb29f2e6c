/*
 * Receives an AlertDialog on invoke and runs a permission check with the stored activity and a
 * one-argument callback. Kind 0 runs the Bluetooth check, and any other kind the camera check.
 * Unlike DialogConfirmAction, the callback takes one argument.
 */
package com.tortalix.libjsbridge.util;

public final class DialogFunctionAction implements kotlin.jvm.functions.Function1 {
    public final int kind;
    public final com.tortalix.libbase.base.BaseActivity activity;
    public final kotlin.jvm.functions.Function1 callback;

    public DialogFunctionAction(com.tortalix.libbase.base.BaseActivity baseActivity, kotlin.jvm.functions.Function1 function1, int i) {
        this.kind = i;
        this.activity = baseActivity;
        this.callback = function1;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                kotlin.jvm.functions.Function1 function1 = this.callback;
                android.app.AlertDialog alertDialog = (android.app.AlertDialog) obj;
                // Activity first and dialog last, the same argument order as the camera branch
                // below.
                return JsUtilKt.runBluetoothPermissionCheck(this.activity, function1, alertDialog);
            default:
                kotlin.jvm.functions.Function1 function12 = this.callback;
                android.app.AlertDialog alertDialog2 = (android.app.AlertDialog) obj;
                return JsUtilKt.runCameraPermissionCheck(this.activity, function12, alertDialog2);
        }
    }
}
