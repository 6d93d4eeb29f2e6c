/*
 * Serves as a three-argument item binder that receives a view, an item and its position and
 * forwards them by kind.
 */
package com.tortalix.mmcp.module.agora.dialog;

import android.view.View;

import cn.ixsatro.bottomdialog.builder.SimpleAdapter;

import com.tortalix.libmmcpcommon.bean.MeetingEmpId;

import kotlin.jvm.functions.Function3;

public final class BottomDialogHelperAdapterFunction3 implements Function3 {
    public final int kind;

    public BottomDialogHelperAdapterFunction3(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object p1, Object p2, Object p3) {
        // No owner is captured, so one instance can serve every row.
        switch (kind) {
            case 0:
                return com.tortalix.mmcp.module.agora.dialog.BottomDialogHelper$managerEmployeeSContentBuilder$2$1.bindItemView((View) p1, (MeetingEmpId) p2, (Integer) p3);
            default:
                // Any kind other than 0 treats the item as a String and passes all three values to
                // SimpleAdapter.d.
                return SimpleAdapter.d((View) p1, (String) p2, (Integer) p3);
        }
    }
}
