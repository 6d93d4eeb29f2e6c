/*
 * Forwards a permission-request result Map, with the captured activity, string and dialog, to
 * either the Bluetooth or the read-phone result handler. The constructor fixes kind: the one
 * taking a one-argument function sets 0 for Bluetooth, and the one taking a zero-argument function
 * sets 1 for read-phone. Both callbacks share one field of the common function supertype and are
 * cast back in invoke. The casts hold because each constructor sets kind and callback type
 * together.
 */
package com.tortalix.libjsbridge.util;

public final class MapLookupAction implements kotlin.jvm.functions.Function1 {
    public final int kind;
    public final android.app.AlertDialog dialog;
    public final java.lang.String name;
    /**
     * Holds either a one- or zero-argument function; kind records which, so the cast in invoke
     * matches what was stored.
     */
    public final kotlin.Function callback;
    public final com.tortalix.libbase.base.BaseActivity activity;

    public MapLookupAction(com.tortalix.libbase.base.BaseActivity baseActivity, kotlin.jvm.functions.Function1 function1, java.lang.String str, android.app.AlertDialog alertDialog) {
        this.kind = 0;
        this.activity = baseActivity;
        this.name = str;
        this.dialog = alertDialog;
        this.callback = function1;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        // The branches order their arguments differently: the Bluetooth handler takes the activity
        // first, the read-phone handler the dialog first.
        switch (this.kind) {
            case 0:
                com.tortalix.libbase.base.BaseActivity baseActivity = this.activity;
                java.lang.String str = this.name;
                android.app.AlertDialog alertDialog = this.dialog;
                kotlin.jvm.functions.Function1 function1 = (kotlin.jvm.functions.Function1) this.callback;
                java.util.Map map = (java.util.Map) obj;
                return JsUtilKt.onBluetoothPermissionResult(baseActivity, str, alertDialog, function1, map);
            default:
                android.app.AlertDialog alertDialog2 = this.dialog;
                com.tortalix.libbase.base.BaseActivity baseActivity2 = this.activity;
                java.lang.String str2 = this.name;
                kotlin.jvm.functions.Function0 function0 = (kotlin.jvm.functions.Function0) this.callback;
                java.util.Map map2 = (java.util.Map) obj;
                return JsUtilKt.onReadPhonePermissionResult(alertDialog2, baseActivity2, str2, function0, map2);
        }
    }

    /**
     * Besides the callback type, the dialog-first parameter order tells this overload apart from
     * the one above.
     */
    public MapLookupAction(android.app.AlertDialog alertDialog, com.tortalix.libbase.base.BaseActivity baseActivity, java.lang.String str, kotlin.jvm.functions.Function0 function0) {
        this.kind = 1;
        this.dialog = alertDialog;
        this.activity = baseActivity;
        this.name = str;
        this.callback = function0;
    }
}
