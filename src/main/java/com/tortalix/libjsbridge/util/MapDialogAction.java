/*
 * Passes a permission-request result Map to a handler along with the dialog, activity and single
 * completion callback captured at construction. Kind 0 routes to the camera-plus-audio result
 * handler, and any other kind to the audio-only handler. Unlike MapActionCall, it holds only one
 * callback and no key.
 */
package com.tortalix.libjsbridge.util;

public final class MapDialogAction implements kotlin.jvm.functions.Function1 {
    public final int kind;
    public final android.app.AlertDialog dialog;
    public final com.tortalix.libbase.base.BaseActivity activity;
    public final kotlin.jvm.functions.Function0 callback;

    public MapDialogAction(android.app.AlertDialog alertDialog, com.tortalix.libbase.base.BaseActivity baseActivity, kotlin.jvm.functions.Function0 function0, int i) {
        this.kind = i;
        this.dialog = alertDialog;
        this.activity = baseActivity;
        this.callback = function0;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                android.app.AlertDialog alertDialog = this.dialog;
                com.tortalix.libbase.base.BaseActivity baseActivity = this.activity;
                kotlin.jvm.functions.Function0 function0 = this.callback;
                // The raw Map cast is unchecked, so key and value types are only tested where the
                // handler reads them.
                java.util.Map map = (java.util.Map) obj;
                return JsUtilKt.onCameraAudioPermissionResult(alertDialog, baseActivity, function0, map);
            default:
                android.app.AlertDialog alertDialog2 = this.dialog;
                com.tortalix.libbase.base.BaseActivity baseActivity2 = this.activity;
                kotlin.jvm.functions.Function0 function02 = this.callback;
                java.util.Map map2 = (java.util.Map) obj;
                return JsUtilKt.onAudioPermissionResult(alertDialog2, baseActivity2, function02, map2);
        }
    }
}
