package com.tortalix.libjsbridge.activity;

import com.tortalix.libbase.base.view.ToastManager;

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
            case 0: activity.disMissLoadingView();
            return;
            // Every kind except 0 shows the preview-failed toast.
            default: ToastManager.INSTANCE.showToast(activity, "预览失败", ToastManager.ToastType.FAIL, false, null);
        }
    }
}
