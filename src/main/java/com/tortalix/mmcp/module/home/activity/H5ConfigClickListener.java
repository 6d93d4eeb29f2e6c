/*
 * Maps a click to one of two no-argument instance methods on the held H5ConfigActivity, chosen by
 * kind; the clicked view itself is not passed on.
 */
package com.tortalix.mmcp.module.home.activity;

import android.view.View;

/** View.OnClickListener dispatch trampoline. */
public final class H5ConfigClickListener implements View.OnClickListener {
    public final int kind;
    public final H5ConfigActivity host;

    public H5ConfigClickListener(H5ConfigActivity host, int kind) {
        this.kind = kind;
        this.host = host;
    }

    @Override public final void onClick(View view) {
        switch (kind) {
            case 0: host.onConfigClick(); break;
            default: host.onClearClick(); break;
        }
    }
}
