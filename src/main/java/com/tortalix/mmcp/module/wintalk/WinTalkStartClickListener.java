/*
 * Routes three WinTalkStartActivity click handlers through one listener class; unlike the sibling
 * listeners, it calls instance methods on the activity and passes only the clicked view.
 */
package com.tortalix.mmcp.module.wintalk;

import android.view.View;

/** Routes clicks to the WinTalkStartActivity handler selected by {@code kind}. */
public final class WinTalkStartClickListener implements View.OnClickListener {
    public final int kind;
    public final WinTalkStartActivity activity;

    public WinTalkStartClickListener(WinTalkStartActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // Only 0 and 1 reach onBackClick and onResearchClick; every other value reaches
        // onSubmitClick.
        switch (this.kind) {
            case 0:
                this.activity.onBackClick(view);
                return;
            case 1:
                this.activity.onResearchClick(view);
                return;
            default:
                this.activity.onSubmitClick(view);
                return;
        }
    }
}
