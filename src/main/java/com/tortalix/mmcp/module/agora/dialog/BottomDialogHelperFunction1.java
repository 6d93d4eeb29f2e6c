/*
 * Bundles seven one-argument callbacks used while configuring BottomDialogHelper dialogs; kind
 * picks the callback, and the argument is cast to the type that callback needs.
 */
package com.tortalix.mmcp.module.agora.dialog;

import android.widget.TextView;

import cn.ixsatro.bottomdialog.BottomDialog;
import cn.ixsatro.bottomdialog.builder.BottomDialogBuilder;
import cn.ixsatro.bottomdialog.builder.ClickListenerSetter;

import kotlin.jvm.functions.Function1;

public final class BottomDialogHelperFunction1 implements Function1 {
    public final int kind;
    public final BottomDialogHelper helper;

    public BottomDialogHelperFunction1(BottomDialogHelper helper, int kind) {
        this.kind = kind;
        this.helper = helper;
    }

    @Override
    public final Object invoke(Object p1) {
        // Kinds 0, 1 and 5, along with every unlisted kind, receive a BottomDialogBuilder to set
        // up the leave, change-compere, manager and share dialogs. Kind 2 gets a TextView for the
        // share text colour, kind 3 a ClickListenerSetter for the change-compere confirm action,
        // and kind 4 the BottomDialog once the change is confirmed.
        switch (kind) {
            case 0:
                return BottomDialogHelper.configureLeaveDialog(helper, (BottomDialogBuilder) p1);
            case 1:
                return BottomDialogHelper.configureChangeCompereDialog(helper, (BottomDialogBuilder) p1);
            case 2:
                return BottomDialogHelper.setShareTextColor(helper, (TextView) p1);
            case 3:
                return BottomDialogHelper.configureChangeCompereConfirm(helper, (ClickListenerSetter) p1);
            case 4:
                return BottomDialogHelper.onChangeCompereConfirmed(helper, (BottomDialog) p1);
            case 5:
                return BottomDialogHelper.configureManagerEmployeeSDialog(helper, (BottomDialogBuilder) p1);
            default:
                return BottomDialogHelper.configureShareDialog(helper, (BottomDialogBuilder) p1);
        }
    }
}
