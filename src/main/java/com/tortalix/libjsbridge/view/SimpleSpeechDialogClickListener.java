/*
 * Click listener for a SimpleSpeechDialog. It forwards each click, with the clicked view, to one
 * of two static handlers on the dialog class, chosen by the kind fixed at construction.
 */
package com.tortalix.libjsbridge.view;

import android.view.View;

public final class SimpleSpeechDialogClickListener implements View.OnClickListener {
    public final int kind;
    public final SimpleSpeechDialog dialog;

    public SimpleSpeechDialogClickListener(SimpleSpeechDialog simpleSpeechDialog, int kind) {
        this.kind = kind;
        this.dialog = simpleSpeechDialog;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                SimpleSpeechDialog.onCancelButtonClick(this.dialog, view);
                return;
            // Any kind other than 0, including negative values, takes the confirm path.
            default:
                SimpleSpeechDialog.onConfirmButtonClick(this.dialog, view);
                return;
        }
    }
}
