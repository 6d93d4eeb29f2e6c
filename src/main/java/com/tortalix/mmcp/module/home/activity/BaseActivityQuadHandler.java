/*
 * Adapts a four-argument Kotlin function to one of two static handlers picked by kind; both take
 * the host, a Dialog, an Integer, a String and a Boolean, and their result is returned as is.
 */
package com.tortalix.mmcp.module.home.activity;

import android.app.Dialog;

import com.tortalix.libbase.base.BaseActivity;

import kotlin.jvm.functions.Function4;

/** Function4.invoke(p1..p4) dispatch trampoline. */
public final class BaseActivityQuadHandler implements Function4 {
    public final int kind;
    public final BaseActivity host;

    public BaseActivityQuadHandler(BaseActivity host, int kind) {
        this.kind = kind;
        this.host = host;
    }

    @Override public final Object invoke(Object p1, Object p2, Object p3, Object p4) {
        switch (kind) {
            case 0: return ExamineActivity.onHospSelected((ExamineActivity) host, (Dialog) p1, (Integer) p2, (String) p3, (Boolean) p4);
            // Any kind but 0 comes here and requires a ProfileActivity host.
            default: return ProfileActivity.onAvatarPickerItemSelected((ProfileActivity) host, (Dialog) p1, (Integer) p2, (String) p3, (Boolean) p4);
        }
    }
}
