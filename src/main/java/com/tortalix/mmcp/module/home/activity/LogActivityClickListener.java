/*
 * Routes a click to one of three static LogActivity handlers, chosen by kind, each given the held
 * activity and the clicked view.
 */
package com.tortalix.mmcp.module.home.activity;

import android.view.View;

/** View.OnClickListener dispatch trampoline. */
public final class LogActivityClickListener implements View.OnClickListener {
    public final int kind;
    public final LogActivity host;

    public LogActivityClickListener(LogActivity host, int kind) {
        this.kind = kind;
        this.host = host;
    }

    @Override public final void onClick(View view) {
        switch (kind) {
            case 0: LogActivity.onSaveMenuClick(host, view); break;
            case 1: LogActivity.onFilterMenuClick(host, view); break;
            // Kind 2 and every other unlisted value end up here.
            default: LogActivity.onClearLogClick(host, view); break;
        }
    }
}
