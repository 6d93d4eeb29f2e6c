/*
 * Routes a click to one of two static FaceDetectOrRegisterActivity handlers chosen by kind,
 * passing the held activity and the clicked view.
 */
package com.tortalix.mmcp.module.home.activity;

import android.view.View;

/** View.OnClickListener dispatch trampoline. */
public final class FaceDetectOrRegisterClickListener implements View.OnClickListener {
    public final int kind;
    public final FaceDetectOrRegisterActivity host;

    public FaceDetectOrRegisterClickListener(FaceDetectOrRegisterActivity host, int kind) {
        this.kind = kind;
        this.host = host;
    }

    @Override public final void onClick(View view) {
        switch (kind) {
            case 0: FaceDetectOrRegisterActivity.onConfirmClick(host, view); break;
            // Every kind other than 0, such as 1 or 9, reaches this handler.
            default: FaceDetectOrRegisterActivity.onCloseClick(host, view); break;
        }
    }
}
