/*
 * Supplies dialog parts for BottomDialogHelper: invoking it calls one static factory on the
 * helper, chosen by kind, and returns what that factory builds. Kinds 0 to 3 produce content and
 * header builders, and kinds 4 to 7 produce the manager, change-compere, share and leave dialogs.
 */
package com.tortalix.mmcp.module.agora.dialog;

import kotlin.jvm.functions.Function0;

public final class BottomDialogHelperFunction0 implements Function0 {
    public final int kind;
    public final BottomDialogHelper helper;

    public BottomDialogHelperFunction0(BottomDialogHelper helper, int kind) {
        this.kind = kind;
        this.helper = helper;
    }

    @Override
    public final Object invoke() {
        // Any kind above 6 or below 0 falls through to the leave dialog.
        switch (kind) {
            case 0:
                return BottomDialogHelper.createManagerEmployeeSContentBuilder(helper);
            case 1:
                return BottomDialogHelper.createChangeCompereContentBuilder(helper);
            case 2:
                return BottomDialogHelper.createManageHeadBuilder(helper);
            case 3:
                return BottomDialogHelper.createChangeCompereHeadBuilder(helper);
            case 4:
                return BottomDialogHelper.createBottomDialogManagerEmployeeS(helper);
            case 5:
                return BottomDialogHelper.createBottomDialogChangeCompere(helper);
            case 6:
                return BottomDialogHelper.createBottomDialogShare(helper);
            default:
                return BottomDialogHelper.createBottomDialogLeave(helper);
        }
    }
}
