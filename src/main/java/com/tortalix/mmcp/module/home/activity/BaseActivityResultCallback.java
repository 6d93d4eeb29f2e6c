/*
 * Receives an activity result and hands it, cast to ActivityResult, to one of two static handlers
 * picked by kind, together with the host activity.
 */
package com.tortalix.mmcp.module.home.activity;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.tortalix.libbase.base.BaseActivity;

/** ActivityResultCallback.onActivityResult(result) dispatch trampoline. */
public final class BaseActivityResultCallback implements ActivityResultCallback {
    public final int kind;
    public final BaseActivity host;

    public BaseActivityResultCallback(BaseActivity host, int kind) {
        this.kind = kind;
        this.host = host;
    }

    @Override public void onActivityResult(Object result) {
        switch (kind) {
            case 0: FacePhotoViewActivity.onModifyFaceResult((FacePhotoViewActivity) host, (ActivityResult) result); break;
            // Any kind but 0 lands here, so the host must then be a ProfileActivity or the cast
            // fails with ClassCastException.
            default: ProfileActivity.onEditResult((ProfileActivity) host, (ActivityResult) result); break;
        }
    }
}
