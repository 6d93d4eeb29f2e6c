/*
 * Binds a list position into a click listener so that one listener class can serve three adapters;
 * the target is kept as an Object and cast only when a click arrives, so the chosen kind decides
 * its required type.
 */
package com.tortalix.mmcp.module.wintalk;

import android.view.View;

import com.tortalix.mmcp.module.home.activity.listActivity.ConfigListActivity;
import com.tortalix.mmcp.module.home.activity.listActivity.ConfigListActivity$listAdapter$1;

import io.agora.board.fast.ui.ColorAdapter;

/** Routes an item click at {@code position} to the adapter selected by {@code kind}. */
public final class AdapterClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;
    public final int position;

    /**
     * General constructor: kind 0 needs a MyWinTalkActivity target, kind 1 a ColorAdapter, and any
     * other kind a ConfigListActivity.
     */
    public AdapterClickListener(int position, int kind, Object target) {
        this.kind = kind;
        this.target = target;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                MyWinTalkActivity$deviceAdapter$1.onItemClick(this.position, (MyWinTalkActivity) this.target, view);
                return;
            case 1:
                ColorAdapter.a((ColorAdapter) this.target, this.position, view);
                return;
            default:
                ConfigListActivity$listAdapter$1.onItemClick((ConfigListActivity) this.target, this.position, view);
                return;
        }
    }

    /**
     * Shortcut for kind 0; it fixes the kind so that the target is always a MyWinTalkActivity.
     */
    public AdapterClickListener(int position, MyWinTalkActivity target) {
        this.kind = 0;
        this.position = position;
        this.target = target;
    }
}
