/*
 * Activity-result callback that hands an XCameraResult, with the one-argument function captured at
 * construction, to PictureHelper.onXCameraResult.
 */
package com.tortalix.libjsbridge.util;

public final class XCameraResultCallback implements androidx.activity.result.ActivityResultCallback {
    public final kotlin.jvm.functions.Function1 callback;

    public XCameraResultCallback(kotlin.jvm.functions.Function1 function1) {
        this.callback = function1;
    }

    @Override // androidx.activity.result.ActivityResultCallback
    public void onActivityResult(Object obj) {
        // A result of any other type fails this cast.
        com.tortalix.libjsbridge.util.PictureHelper.onXCameraResult(this.callback, (com.tortalix.libjsbridge.activity.camera.XCameraResult) obj);
    }
}
