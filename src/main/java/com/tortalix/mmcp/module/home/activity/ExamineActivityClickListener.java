/*
 * Sends a click to one of three instance methods on the held ExamineActivity, chosen by kind, each
 * receiving the clicked view.
 */
package com.tortalix.mmcp.module.home.activity;

import android.view.View;

/** View.OnClickListener dispatch trampoline. */
public final class ExamineActivityClickListener implements View.OnClickListener {
    public final int kind;
    public final ExamineActivity host;

    public ExamineActivityClickListener(ExamineActivity host, int kind) {
        this.kind = kind;
        this.host = host;
    }

    @Override public final void onClick(View view) {
        switch (kind) {
            case 0: host.onHospListClick(view); break;
            case 1: host.onSubmitClick(view); break;
            // Kind 2, any larger kind and any negative kind all reach this branch.
            default: host.dismissSearchDialog(view); break;
        }
    }
}
