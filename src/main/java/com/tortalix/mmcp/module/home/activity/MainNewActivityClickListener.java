/*
 * Routes a click to one of three static handlers for the held MainNewActivity, chosen by kind,
 * passing the clicked view; the last lives in MainNewActivity$showFullScreenOverlay$1$1 rather
 * than in the activity itself.
 */
package com.tortalix.mmcp.module.home.activity;

import android.view.View;

/** View.OnClickListener dispatch trampoline. */
public final class MainNewActivityClickListener implements View.OnClickListener {
    public final int kind;
    public final MainNewActivity host;

    public MainNewActivityClickListener(MainNewActivity host, int kind) {
        this.kind = kind;
        this.host = host;
    }

    @Override public final void onClick(View view) {
        switch (kind) {
            case 0: MainNewActivity.onGestureBgClick(host, view); break;
            case 1: MainNewActivity.onFullScreenOverlayClick(host, view); break;
            default: MainNewActivity$showFullScreenOverlay$1$1.onCloseClick(host, view); break;
        }
    }
}
