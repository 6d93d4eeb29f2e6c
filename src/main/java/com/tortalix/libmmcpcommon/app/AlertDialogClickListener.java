/*
 * Click listener that closes an AlertDialog through one of three static dismiss helpers, chosen by
 * kind: screenshot, update or single-choice. The clicked view is forwarded to the helper too.
 */
package com.tortalix.libmmcpcommon.app;

import android.app.AlertDialog;
import android.view.View;

import com.tortalix.libmmcpcommon.utils.AppUtilsKt;

public final class AlertDialogClickListener implements View.OnClickListener {
    public final int kind;
    public final AlertDialog dialog;

    public AlertDialogClickListener(AlertDialog alertDialog, int kind) {
        this.kind = kind;
        this.dialog = alertDialog;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                ScreenShotHandleHelper.dismissDialog(this.dialog, view);
                return;
            case 1:
                AppUtilsKt.dismissUpdateDialog(this.dialog, view);
                return;
            // Kinds other than 0 and 1, negative ones included, all use the single-choice
            // dismissal.
            default:
                AppUtilsKt.dismissSingleChoiceDialog(this.dialog, view);
                return;
        }
    }
}
