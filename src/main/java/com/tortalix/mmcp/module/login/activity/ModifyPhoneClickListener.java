/*
 * A click listener that remembers a boolean fixed at construction and passes it, with the
 * ModifyPhoneActivity and the clicked view, to onSubmitClick, so one handler can act differently
 * per listener.
 */
package com.tortalix.mmcp.module.login.activity;

import android.view.View;

/**
 * 修改手机号页的点击事件监听，带上创建时的标记
 */
public final class ModifyPhoneClickListener implements View.OnClickListener {

    public final boolean flag;
    public final ModifyPhoneActivity activity;

    public ModifyPhoneClickListener(ModifyPhoneActivity activity, boolean flag) {
        this.flag = flag;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        ModifyPhoneActivity.onSubmitClick(flag, activity, view);
    }
}
