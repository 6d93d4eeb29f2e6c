/*
 * Handles a permission-request result delivered as a Map, passing it on with a dialog, two
 * zero-argument callbacks, an activity and a string key captured at construction. Kind 0 routes to
 * the storage result handler and any other kind to the location result handler. Both handlers take
 * the same six arguments in the same order, so the branches differ only in the method called.
 */
package com.tortalix.libjsbridge.util;

public final class MapActionCall implements kotlin.jvm.functions.Function1 {
    public final int kind;
    public final android.app.AlertDialog dialog;
    public final kotlin.jvm.functions.Function0 onFailure;
    public final kotlin.jvm.functions.Function0 onSuccess;
    /**
     * String passed through to the result handler unchanged; its meaning is decided there.
     */
    public final java.lang.String key;
    public final com.tortalix.libbase.base.BaseActivity activity;

    /**
     * Parameters run dialog, success, activity, key, failure, kind; onSuccess and onFailure share
     * a type, so swapping them at a call site compiles but reverses which outcome fires.
     */
    public MapActionCall(android.app.AlertDialog alertDialog, kotlin.jvm.functions.Function0 function0, com.tortalix.libbase.base.BaseActivity baseActivity, java.lang.String str, kotlin.jvm.functions.Function0 function02, int i) {
        this.kind = i;
        this.dialog = alertDialog;
        this.onSuccess = function0;
        this.activity = baseActivity;
        this.key = str;
        this.onFailure = function02;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                android.app.AlertDialog alertDialog = this.dialog;
                kotlin.jvm.functions.Function0 function0 = this.onSuccess;
                com.tortalix.libbase.base.BaseActivity baseActivity = this.activity;
                java.lang.String str = this.key;
                kotlin.jvm.functions.Function0 function02 = this.onFailure;
                // The Map is not inspected here; reading which permissions were granted is left to
                // the handler.
                java.util.Map map = (java.util.Map) obj;
                return JsUtilKt.onStorePermissionResult(alertDialog, function0, baseActivity, str, function02, map);
            default:
                android.app.AlertDialog alertDialog2 = this.dialog;
                kotlin.jvm.functions.Function0 function03 = this.onSuccess;
                com.tortalix.libbase.base.BaseActivity baseActivity2 = this.activity;
                java.lang.String str2 = this.key;
                kotlin.jvm.functions.Function0 function04 = this.onFailure;
                java.util.Map map2 = (java.util.Map) obj;
                return JsUtilKt.onLocationPermissionResult(alertDialog2, function03, baseActivity2, str2, function04, map2);
        }
    }
}
