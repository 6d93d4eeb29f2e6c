/*
 * Function1 bound to a SpeechComponentsDialog that routes its single argument, by kind, to one of
 * the dialog's static handlers, either as raw audio bytes or as an integer timer value, and
 * returns their result.
 */
package com.tortalix.libjsbridge.view;

import kotlin.jvm.functions.Function1;

public final class SpeechComponentsByteHandler implements Function1 {
    public final int kind;
    public final SpeechComponentsDialog dialog;

    public SpeechComponentsByteHandler(SpeechComponentsDialog speechComponentsDialog, int kind) {
        this.kind = kind;
        this.dialog = speechComponentsDialog;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object arg) {
        switch (this.kind) {
            case 0:
                return SpeechComponentsDialog.onAudioData(this.dialog, (byte[]) arg);
            default:
                // Unboxing throws NullPointerException if invoke gets null, and the cast throws
                // ClassCastException for a non-Integer argument.
                int value = ((Integer) arg).intValue();
                return SpeechComponentsDialog.onSpeechTimerTick(this.dialog, value);
        }
    }
}
