/*
 * Activity-result callback bound to a PictureHelper. Kind 0 treats the result as an ActivityResult
 * from a started activity, and any other kind treats it as a Uri for crop handling. The result
 * type depends on the launcher this callback is registered with, so kind must match that launcher
 * or the cast fails.
 */
package com.tortalix.libjsbridge.util;

public final class PictureResultCallback implements androidx.activity.result.ActivityResultCallback {
    public final int kind;
    public final com.tortalix.libjsbridge.util.PictureHelper helper;

    public PictureResultCallback(com.tortalix.libjsbridge.util.PictureHelper pictureHelper, int i) {
        this.kind = i;
        this.helper = pictureHelper;
    }

    @Override // androidx.activity.result.ActivityResultCallback
    public final void onActivityResult(Object obj) {
        switch (this.kind) {
            case 0:
                com.tortalix.libjsbridge.util.PictureHelper.onStartActivityResult(this.helper, (androidx.activity.result.ActivityResult) obj);
                return;
            default:
                com.tortalix.libjsbridge.util.PictureHelper.handleCropUri(this.helper, (android.net.Uri) obj);
                return;
        }
    }
}
