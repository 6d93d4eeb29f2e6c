/*
 * Forwards a click to one of two static handlers picked by kind, passing the dialog captured at
 * construction and the clicked view.
 */
package com.tortalix.mmcp.module.home.activity;

import android.app.AlertDialog;
import android.view.View;

/** View.OnClickListener dispatch trampoline. */
public final class DialogClickListener2 implements View.OnClickListener {
    public final int kind;
    public final AlertDialog host;

    public DialogClickListener2(AlertDialog host, int kind) {
        this.kind = kind;
        this.host = host;
    }

    @Override public final void onClick(View view) {
        switch (kind) {
            case 0: MainActivity.dismissHomeActivityDialog(host, view); break;
            // Every kind except 0 ends here, so e.g. kind 1 and kind 7 both call this same
            // handler.
            default: MainNewActivity.onHomeDialogCloseClick(host, view); break;
        }
    }
}
