/*
 * Routes a long click to one of two static VersionInfoActivity handlers, chosen by kind, and
 * returns that handler's boolean as the long-click result.
 */
package com.tortalix.mmcp.module.home.activity;

import android.view.View;

/** View.OnLongClickListener dispatch trampoline. */
public final class VersionInfoLongClickListener implements View.OnLongClickListener {
    public final int kind;
    public final VersionInfoActivity host;

    public VersionInfoLongClickListener(VersionInfoActivity host, int kind) {
        this.kind = kind;
        this.host = host;
    }

    @Override public final boolean onLongClick(View view) {
        switch (kind) {
            // The returned boolean tells the view whether the long click was consumed.
            case 0: return VersionInfoActivity.onEndTagLongClick(host, view);
            default:
                return VersionInfoActivity.onVersionLongClick(host, view);
        }
    }
}
