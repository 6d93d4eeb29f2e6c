/*
 * Zero-argument function that closes a captured AlertDialog through one of five dismiss helpers
 * chosen by kind: 0 audio, 1 location, 2 store, 3 read-phone, and any other value
 * camera-plus-audio. Because the dialog is captured at construction, the helper can run at any
 * later point.
 */
package com.tortalix.libjsbridge.util;

public final class DialogActionThunk implements kotlin.jvm.functions.Function0 {
    public final int kind;
    public final android.app.AlertDialog dialog;

    public DialogActionThunk(android.app.AlertDialog alertDialog, int i) {
        this.kind = i;
        this.dialog = alertDialog;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return JsUtilKt.dismissAudioDialog(this.dialog);
            case 1:
                return JsUtilKt.dismissLocationDialog(this.dialog);
            case 2:
                return JsUtilKt.dismissStoreDialog(this.dialog);
            case 3:
                return JsUtilKt.dismissReadPhoneDialog(this.dialog);
            default:
                return JsUtilKt.dismissCameraAudioDialog(this.dialog);
        }
    }
}
