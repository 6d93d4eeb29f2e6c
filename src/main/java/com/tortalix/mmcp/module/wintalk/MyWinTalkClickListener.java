/*
 * Gives MyWinTalkActivity one listener class for two click handlers, passing the activity and the
 * clicked view to whichever static handler kind selects.
 */
package com.tortalix.mmcp.module.wintalk;

import android.view.View;

/** Routes clicks to the MyWinTalkActivity handler selected by {@code kind}. */
public final class MyWinTalkClickListener implements View.OnClickListener {
    public final int kind;
    public final MyWinTalkActivity activity;

    /**
     * The parameters come kind first, unlike the sibling activity listeners, which take the
     * activity first.
     */
    public MyWinTalkClickListener(int kind, MyWinTalkActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                MyWinTalkActivity.onFirstClick(this.activity, view);
                return;
            default:
                MyWinTalkActivity.onSecondClick(this.activity, view);
                return;
        }
    }
}
