/*
 * Routes a view click to one of two AppUtilsKt handlers, passing the stored context and the
 * clicked view; the selector given at construction fixes the choice for the instance's lifetime.
 */
package com.tortalix.libmmcpcommon.utils;

import android.content.Context;
import android.view.View;

// Shared click listener that dispatches to one of two handlers chosen by selector.
public final class UtilsClickSwitch implements View.OnClickListener {
    public final int selector;
    public final Context context;

    public UtilsClickSwitch(Context context, int selector) {
        this.selector = selector;
        this.context = context;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.selector) {
            case 0:
                AppUtilsKt.exitAppOnClick(this.context, view);
                return;
            // Any selector other than 0, such as 1 or -1, runs the install handler.
            default:
                AppUtilsKt.installUpdateApk(this.context, view);
                return;
        }
    }
}
