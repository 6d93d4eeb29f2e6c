/*
 * Adapts a four-argument Kotlin function for dialog item clicks: the selector chosen at
 * construction decides how the stored receiver is cast and which handler receives it, together
 * with the dialog, item index, text and flag.
 */
package com.tortalix.libmmcpcommon.utils;

import android.app.Dialog;

import com.tortalix.libmmcpcommon.model.CommonViewModel;
import com.tortalix.mmcp.module.agora.dialog.BottomDialogHelper;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function4;

// Shared Function4 for dialog item callbacks, dispatching by selector on the captured receiver.
public final class UtilsDialogFunction4 implements Function4 {
    public final int selector;
    public final Object receiver;

    public UtilsDialogFunction4(int selector, Object receiver) {
        this.selector = selector;
        this.receiver = receiver;
    }

    @Override // kotlin.jvm.functions.Function4
    public final Object invoke(Object dialog, Object index, Object text, Object flag) {
        // The receiver's type must match the selector: 0 needs a CommonViewModel, 1 a Function1,
        // and any other value a BottomDialogHelper; a mismatch fails with ClassCastException when
        // invoke runs, not at construction.
        switch (this.selector) {
            case 0:
                return AppUtilsKt.onViewModelDialogItemClick((CommonViewModel) this.receiver, (Dialog) dialog, (Integer) index, (String) text, (Boolean) flag);
            case 1:
                return AppUtilsKt.onCallbackDialogItemClick((Function1) this.receiver, (Dialog) dialog, (Integer) index, (String) text, (Boolean) flag);
            default:
                return BottomDialogHelper.onDialogItemClick((BottomDialogHelper) this.receiver, (Dialog) dialog, (Integer) index, (String) text, (Boolean) flag);
        }
    }
}
