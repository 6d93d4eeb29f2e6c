/*
 * Gives FirmVersionActivity one listener class for two click handlers; kind is fixed at
 * construction, and each click passes the activity and the clicked view to a static handler.
 */
package com.tortalix.mmcp.module.wintalk;

import android.view.View;

/** Routes clicks to the FirmVersionActivity handler selected by {@code kind}. */
public final class FirmVersionClickListener implements View.OnClickListener {
    public final int kind;
    public final FirmVersionActivity activity;

    public FirmVersionClickListener(FirmVersionActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // Only 0 picks the first handler; any other value, negatives included, picks the second.
        switch (this.kind) {
            case 0:
                FirmVersionActivity.onFirstClick(this.activity, view);
                return;
            default:
                FirmVersionActivity.onSecondClick(this.activity, view);
                return;
        }
    }
}
