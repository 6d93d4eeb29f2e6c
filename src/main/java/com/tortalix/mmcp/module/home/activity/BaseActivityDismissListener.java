/*
 * Forwards a dialog dismissal to a static handler picked by kind, handing it the host activity,
 * the list and index captured at construction, and the dismissed dialog.
 */
package com.tortalix.mmcp.module.home.activity;

import android.content.DialogInterface;

import com.tortalix.libbase.base.BaseActivity;

import java.util.List;

/** OnDismissListener dispatch trampoline. */
public final class BaseActivityDismissListener implements DialogInterface.OnDismissListener {
    public final int kind;
    public final BaseActivity host;
    /**
     * The raw list reference is stored as given and passed along, and index is forwarded with it
     * without being checked against the list's size here.
     */
    public final List items;
    public final int index;

    public BaseActivityDismissListener(BaseActivity host, List items, int index, int kind) {
        this.kind = kind;
        this.host = host;
        this.items = items;
        this.index = index;
    }

    @Override public final void onDismiss(DialogInterface dialog) {
        switch (kind) {
            case 0: MainActivity.onHomeActivityDismiss((MainActivity) host, items, index, dialog); break;
            default: MainNewActivity.onHomeDialogDismiss((MainNewActivity) host, items, index, dialog); break;
        }
    }
}
