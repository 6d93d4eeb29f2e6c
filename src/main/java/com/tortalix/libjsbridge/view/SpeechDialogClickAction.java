/*
 * Click listener that carries a two-argument callback rather than a dialog. It hands that
 * callback, with the clicked view, to a static rejection handler on one of the two speech dialog
 * classes, chosen by kind.
 */
package com.tortalix.libjsbridge.view;

import android.view.View;

import kotlin.jvm.functions.Function2;

public final class SpeechDialogClickAction implements View.OnClickListener {
    public final int kind;
    public final Function2 function;

    public SpeechDialogClickAction(Function2 function, int kind) {
        this.kind = kind;
        this.function = function;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                SimpleSpeechDialog.onNoButtonClick(this.function, view);
                return;
            // Every kind other than 0 uses the SpeechComponentsDialog handler.
            default:
                SpeechComponentsDialog.onSpeechRejectClick(this.function, view);
                return;
        }
    }
}
