/*
 * Click listener pairing a two-argument callback with the SpeechCommand it concerns. On click,
 * both go with the view to the accepting handler of SimpleSpeechDialog for kind 0, or of
 * SpeechComponentsDialog otherwise.
 */
package com.tortalix.libjsbridge.view;

import android.view.View;

import com.tortalix.libjsbridge.bean.SpeechCommand;

import kotlin.jvm.functions.Function2;

public final class SpeechDialogClickListener implements View.OnClickListener {
    public final int kind;
    public final Function2 function;
    /**
     * Captured once at construction, so every click on this listener passes the same command
     * object.
     */
    public final SpeechCommand command;

    public SpeechDialogClickListener(Function2 function, SpeechCommand command, int kind) {
        this.kind = kind;
        this.function = function;
        this.command = command;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                SimpleSpeechDialog.onYesButtonClick(this.function, this.command, view);
                return;
            default:
                SpeechComponentsDialog.onYesClick(this.function, this.command, view);
                return;
        }
    }
}
