/*
 * Dialog button listener that passes the dialog and the clicked button index unchanged to the
 * location-config dismiss helper; it holds no state.
 */
package com.tortalix.libjsbridge.util;

public final class DialogClickListener implements android.content.DialogInterface.OnClickListener {
    public DialogClickListener() {
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(android.content.DialogInterface dialogInterface, int i) {
        JsUtilKt.dismissLocationConfigDialog(dialogInterface, i);
    }
}
