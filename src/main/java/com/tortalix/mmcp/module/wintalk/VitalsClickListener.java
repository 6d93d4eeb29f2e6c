/*
 * Lets VitalsActivity register six click handlers through one listener class; kind, fixed at
 * construction, picks the static handler, which receives the activity and the clicked view.
 */
package com.tortalix.mmcp.module.wintalk;

import android.view.View;

/** Routes clicks to the VitalsActivity handler selected by {@code kind}. */
public final class VitalsClickListener implements View.OnClickListener {
    public final int kind;
    public final VitalsActivity activity;

    public VitalsClickListener(VitalsActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // Kinds 0 to 4 each have their own handler; 5 and any other value, such as -1, reach the
        // sixth.
        switch (this.kind) {
            case 0:
                VitalsActivity.onFirstClick(this.activity, view);
                return;
            case 1:
                VitalsActivity.onSecondClick(this.activity, view);
                return;
            case 2:
                VitalsActivity.onThirdClick(this.activity, view);
                return;
            case 3:
                VitalsActivity.onFourthClick(this.activity, view);
                return;
            case 4:
                VitalsActivity.onFifthClick(this.activity, view);
                return;
            default:
                VitalsActivity.onSixthClick(this.activity, view);
                return;
        }
    }
}
