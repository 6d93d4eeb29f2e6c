/*
 * Handles clicks inside ScanHwActivity's dialogs without holding the activity, passing a stored
 * target and the clicked view to a static helper.
 */
package com.tortalix.libjsbridge.activity.scan;

import android.app.AlertDialog;
import android.view.View;

import com.tortalix.libjsbridge.databinding.DialogScanFailedBinding;

/**
 * Routes clicks inside ScanHwActivity's dialogs; {@code target} is the dialog or its binding.
 */
public final class ScanHwDialogClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public ScanHwDialogClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View listener) {
        switch (kind) {
            // target must match kind: an AlertDialog for 0 and a DialogScanFailedBinding for any
            // other kind, or the cast throws ClassCastException at click time.
            case 0: ScanHwActivity.dismissDialog((AlertDialog) target, listener);
            return;
            default: ScanHwActivity.toggleDetailInfo((DialogScanFailedBinding) target, listener);
        }
    }
}
