/*
 * Maps a click to one of two actions on the held LoginConfirmActivity, chosen by kind.
 */
package com.tortalix.mmcp.module.home.activity;

import android.view.View;

/** View.OnClickListener dispatch trampoline. */
public final class LoginConfirmClickListener implements View.OnClickListener {
    public final int kind;
    public final LoginConfirmActivity host;

    public LoginConfirmClickListener(LoginConfirmActivity host, int kind) {
        this.kind = kind;
        this.host = host;
    }

    @Override public final void onClick(View view) {
        switch (kind) {
            case 0: LoginConfirmActivity.onSubmitClick(host, view); break;
            // Any kind other than 0 finishes the activity directly instead of calling a handler,
            // so the clicked view is not used.
            default: host.finish(); break;
        }
    }
}
