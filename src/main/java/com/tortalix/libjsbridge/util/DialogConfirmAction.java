/*
 * Receives an AlertDialog on invoke and starts a permission check with the stored activity and
 * zero-argument callback. Kind 0 runs the camera-plus-audio check, and any other kind runs the
 * audio-only check. Both calls take the activity first and the dialog last. Nothing is written
 * after construction, so repeated calls pass identical captured values.
 */
package com.tortalix.libjsbridge.util;

public final class DialogConfirmAction implements kotlin.jvm.functions.Function1 {
    public final int kind;
    public final com.tortalix.libbase.base.BaseActivity activity;
    public final kotlin.jvm.functions.Function0 callback;

    public DialogConfirmAction(com.tortalix.libbase.base.BaseActivity baseActivity, kotlin.jvm.functions.Function0 function0, int i) {
        this.kind = i;
        this.activity = baseActivity;
        this.callback = function0;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                kotlin.jvm.functions.Function0 function0 = this.callback;
                // A non-dialog argument fails this cast before the check helper runs.
                android.app.AlertDialog alertDialog = (android.app.AlertDialog) obj;
                return JsUtilKt.runCameraAudioPermissionCheck(this.activity, function0, alertDialog);
            default:
                kotlin.jvm.functions.Function0 function02 = this.callback;
                android.app.AlertDialog alertDialog2 = (android.app.AlertDialog) obj;
                return JsUtilKt.runAudioPermissionCheck(this.activity, function02, alertDialog2);
        }
    }
}
