/*
 * Bridges an AndroidX ActivityResultCallback to one of two activity handlers; the branch and the
 * receiving activity are fixed at construction, and each delivered result is cast to
 * ActivityResult and passed on with that activity.
 */
package com.tortalix.mmcp.module.wintalk;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.tortalix.libbase.base.BaseActivity;

/** Forwards an activity result to the activity selected by {@code kind}. */
public final class ActivityResultDispatcher implements ActivityResultCallback {
    public final int kind;
    public final BaseActivity activity;

    public ActivityResultDispatcher(BaseActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onActivityResult(Object obj) {
        // Kind 0 expects a RealRecognitionActivity and every other kind a VitalsActivity; a
        // mismatch throws ClassCastException when a result arrives, not at construction.
        switch (this.kind) {
            case 0:
                RealRecognitionActivity.onActivityResultReceived((RealRecognitionActivity) this.activity, (ActivityResult) obj);
                return;
            default:
                VitalsActivity.onActivityResultReceived((VitalsActivity) this.activity, (ActivityResult) obj);
                return;
        }
    }
}
