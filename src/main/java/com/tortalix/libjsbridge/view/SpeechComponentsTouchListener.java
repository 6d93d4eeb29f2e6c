/*
 * Touch listener for a SpeechComponentsDialog whose kind selects between a root-view touch handler
 * on the dialog class and a speech touch handler in SpeechComponentsDialogKt. The boolean returned
 * goes straight back to Android as whether the event was consumed.
 */
package com.tortalix.libjsbridge.view;

import android.view.MotionEvent;
import android.view.View;

public final class SpeechComponentsTouchListener implements View.OnTouchListener {
    public final int kind;
    public final SpeechComponentsDialog dialog;

    public SpeechComponentsTouchListener(SpeechComponentsDialog speechComponentsDialog, int kind) {
        this.kind = kind;
        this.dialog = speechComponentsDialog;
    }

    @Override // android.view.View.OnTouchListener
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        switch (this.kind) {
            case 0:
                return SpeechComponentsDialog.onRootTouch(this.dialog, view, motionEvent);
            default:
                return SpeechComponentsDialogKt.onSpeechTouch(this.dialog, view, motionEvent);
        }
    }
}
