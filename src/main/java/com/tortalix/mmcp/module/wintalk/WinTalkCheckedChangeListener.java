package com.tortalix.mmcp.module.wintalk;

import android.widget.CompoundButton;

import com.tortalix.libbase.base.util.SharePreferenceUtil;

/**
 * Holds no activity reference; it saves only the checked state, as
 * WinTalkStartActivity's own switch listener does.
 */
public final class WinTalkCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        SharePreferenceUtil.INSTANCE.putSync("BLUE_TYPE_BLE", z);
    }
}
