package com.tortalix.libjsbridge.activity;

/**
 * Runs one of PDFActivity's UI tasks, chosen by {@code kind}.
 */
public final class PDFActivityRunnable implements Runnable {
    public final int kind;
    public final PDFActivity activity;

    public PDFActivityRunnable(PDFActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: PDFActivity.hideLoadingView(activity);
            return;
            // Every kind except 0 shows the preview-failed state, so an unexpected kind still ends
            // the loading display.
            default: PDFActivity.showPreviewFailed(activity);
        }
    }
}
