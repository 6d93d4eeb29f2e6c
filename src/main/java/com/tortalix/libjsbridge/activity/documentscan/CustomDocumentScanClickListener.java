/*
 * Sends each click, with the clicked view, to one of six static handlers on
 * CustomDocumentScanActivity, passing the activity held since construction. kind is never
 * validated: 0 to 4 select close, confirm, retake, capture and done. Every other value, including
 * negatives and 6 or above, reaches the flash handler.
 */
package com.tortalix.libjsbridge.activity.documentscan;

import android.view.View;

/**
 * Routes clicks to one of CustomDocumentScanActivity's handlers, chosen by {@code kind}.
 */
public final class CustomDocumentScanClickListener implements View.OnClickListener {
    public final int kind;
    public final CustomDocumentScanActivity activity;

    public CustomDocumentScanClickListener(CustomDocumentScanActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(View listener) {
        switch (kind) {
            case 0: CustomDocumentScanActivity.onCloseButton(activity, listener);
            return;
            case 1: CustomDocumentScanActivity.onConfirmButton(activity, listener);
            return;
            case 2: CustomDocumentScanActivity.onRetakeButton(activity, listener);
            return;
            case 3: CustomDocumentScanActivity.onCaptureButton(activity, listener);
            return;
            case 4: CustomDocumentScanActivity.onDoneButton(activity, listener);
            return;
            default: CustomDocumentScanActivity.onFlashButton(activity, listener);
        }
    }
}
