/*
 * Provides four-argument selection callbacks for the change-compere and manager list dialogs, each
 * receiving the dialog, a position, the chosen MeetingEmpId and a boolean flag.
 */
package com.tortalix.mmcp.module.agora.dialog;

import android.app.Dialog;

import com.tortalix.libmmcpcommon.bean.MeetingEmpId;

import kotlin.jvm.functions.Function4;

public final class BottomDialogHelperFunction4 implements Function4 {
    public final int kind;

    public BottomDialogHelperFunction4(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object p1, Object p2, Object p3, Object p4) {
        switch (kind) {
            case 0:
                // p4 is unboxed, so a null flag throws NullPointerException before the helper is
                // called.
                return BottomDialogHelper.ignoreChangeCompereSelection((Dialog) p1, (Integer) p2, (MeetingEmpId) p3, ((Boolean) p4).booleanValue());
            default:
                return BottomDialogHelper.ignoreManagerEmployeeSSelection((Dialog) p1, (Integer) p2, (MeetingEmpId) p3, ((Boolean) p4).booleanValue());
        }
    }
}
