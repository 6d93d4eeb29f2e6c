/*
 * Lets RealRecognitionActivity register five click handlers through one listener class; kind,
 * fixed at construction, picks the static handler, and each click passes the activity and the
 * clicked view.
 */
package com.tortalix.mmcp.module.wintalk;

import android.view.View;

/** Routes clicks to the RealRecognitionActivity handler selected by {@code kind}. */
public final class RealRecognitionClickListener implements View.OnClickListener {
    public final int kind;
    public final RealRecognitionActivity activity;

    public RealRecognitionClickListener(RealRecognitionActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // Kinds 0 to 3 map one to one onto the first four handlers; 4 and every value outside 0 to
        // 3 fall through to the fifth, so kind 7, for example, also runs the fifth handler.
        switch (this.kind) {
            case 0:
                RealRecognitionActivity.onFirstClick(this.activity, view);
                return;
            case 1:
                RealRecognitionActivity.onSecondClick(this.activity, view);
                return;
            case 2:
                RealRecognitionActivity.onThirdClick(this.activity, view);
                return;
            case 3:
                RealRecognitionActivity.onFourthClick(this.activity, view);
                return;
            default:
                RealRecognitionActivity.onFifthClick(this.activity, view);
                return;
        }
    }
}
