package com.tortalix.mmcp.module.wintalk;

import android.widget.CompoundButton;

/**
 * Holds no activity reference; the static handler receives only the button and its checked state.
 */
public final class WinTalkCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        WinTalkStartActivity.onSwitchCheckedChanged(compoundButton, z);
    }
}
