/*
 * Holds two captured values for a three-argument callback whose meaning depends on kind. Kind 0
 * binds a change-compere list row, passing the helper from first and the content builder from
 * second, along with the view, MeetingEmpId and position. Any other kind treats first as a
 * Function1 and calls BufferedChannel.a with second and the three arguments, cast as Throwable,
 * value and CoroutineContext.
 */
package com.tortalix.mmcp.module.agora.dialog;

import android.view.View;

import com.tortalix.libmmcpcommon.bean.MeetingEmpId;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function3;

import kotlinx.coroutines.channels.BufferedChannel;

public final class BottomDialogHelperFunction3 implements Function3 {
    public final int kind;
    public final Object first;
    public final Object second;

    public BottomDialogHelperFunction3(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final Object invoke(Object p1, Object p2, Object p3) {
        switch (kind) {
            case 0:
                return com.tortalix.mmcp.module.agora.dialog.BottomDialogHelper$changeCompereContentBuilder$2$1.bindItemView((BottomDialogHelper) this.first, (BottomDialogHelper$changeCompereContentBuilder$2$1) second, (View) p1, (MeetingEmpId) p2, (Integer) p3);
            default:
                return BufferedChannel.a((Function1) this.first, second, (Throwable) p1, p2, (CoroutineContext) p3);
        }
    }
}
