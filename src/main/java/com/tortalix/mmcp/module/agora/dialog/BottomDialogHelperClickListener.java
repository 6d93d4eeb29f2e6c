/*
 * Dispatches clicks in the bottom dialogs to BottomDialogHelper handlers by kind: 0 and 1 are the
 * leave and stay actions of the leave dialog, 2 is the close action of the change-compere header,
 * and 3 or any other value is the cancel action of the manage header.
 */
package com.tortalix.mmcp.module.agora.dialog;

import android.view.View;

public final class BottomDialogHelperClickListener implements View.OnClickListener {
    public final int kind;
    public final BottomDialogHelper helper;

    public BottomDialogHelperClickListener(BottomDialogHelper helper, int kind) {
        this.kind = kind;
        this.helper = helper;
    }

    @Override
    public final void onClick(View view) {
        // Each handler receives the helper and the clicked view; the listener keeps no state
        // beyond its two final fields.
        switch (kind) {
            case 0:
                com.tortalix.mmcp.module.agora.dialog.BottomDialogHelper$bottomDialogLeave$2$1$1.onLeaveClick(helper, view);
                return;
            case 1:
                com.tortalix.mmcp.module.agora.dialog.BottomDialogHelper$bottomDialogLeave$2$1$1.onStayClick(helper, view);
                return;
            case 2:
                com.tortalix.mmcp.module.agora.dialog.BottomDialogHelper$changeCompereHeadBuilder$2$1.onCloseClick(helper, view);
                return;
            default:
                com.tortalix.mmcp.module.agora.dialog.BottomDialogHelper$manageHeadBuilder$2$1.onCancelClick(helper, view);
                return;
        }
    }
}
