/*
 * Zero-argument Kotlin function bound to a SimpleSpeechDialog; each invoke runs one of three
 * static dialog actions picked by kind and returns that action's result unchanged.
 */
package com.tortalix.libjsbridge.view;

import kotlin.jvm.functions.Function0;

public final class SimpleSpeechDialogSupplier implements Function0 {
    public final int kind;
    public final SimpleSpeechDialog dialog;

    public SimpleSpeechDialogSupplier(SimpleSpeechDialog simpleSpeechDialog, int kind) {
        this.kind = kind;
        this.dialog = simpleSpeechDialog;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return SimpleSpeechDialog.confirmFromBluetooth(this.dialog);
            case 1:
                return SimpleSpeechDialog.createMp3File(this.dialog);
            // Every kind other than 0 and 1 starts phone recording, so an unexpected kind still
            // runs this branch.
            default:
                return SimpleSpeechDialog.invokeStartPhoneRecording(this.dialog);
        }
    }
}
