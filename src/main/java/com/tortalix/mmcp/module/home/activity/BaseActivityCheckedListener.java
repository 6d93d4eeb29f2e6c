/*
 * Forwards a compound button's checked-state change to one of two static handlers picked by kind,
 * passing the host activity, the button and the new state.
 */
package com.tortalix.mmcp.module.home.activity;

import android.widget.CompoundButton;

import com.tortalix.libbase.base.BaseActivity;

/** OnCheckedChangeListener dispatch trampoline. */
public final class BaseActivityCheckedListener implements CompoundButton.OnCheckedChangeListener {
    public final int kind;
    public final BaseActivity host;

    public BaseActivityCheckedListener(BaseActivity host, int kind) {
        this.kind = kind;
        this.host = host;
    }

    @Override public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
        switch (kind) {
            case 0: H5ConfigActivity.onLogSwitchChanged((H5ConfigActivity) host, button, isChecked); break;
            // Every kind other than 0 reaches this branch, so host must then be a LogActivity or
            // the cast throws ClassCastException.
            default: LogActivity.onShowOtherToggled((LogActivity) host, button, isChecked); break;
        }
    }
}
