/*
 * Serves as one click listener for two screens. The constructor used fixes the selector, and
 * onClick forwards the stored flag, target and extra to either the home app-click handler or the
 * password-submit handler.
 */
package com.tortalix.mmcp.module.home.fragment;

import android.view.View;

import com.tortalix.libmmcpcommon.bean.App;
import com.tortalix.mmcp.module.login.activity.ModifyPwdActivity;

public final class ClickDispatcher2 implements View.OnClickListener {
    public final int selector;
    public final boolean flag;
    public final Object target;
    public final Object extra;

    public ClickDispatcher2(ModifyPwdActivity target, boolean flag, String extra) {
        // Selector 1 takes the default branch, so target must be a ModifyPwdActivity and extra a
        // String.
        this.selector = 1;
        this.target = target;
        this.flag = flag;
        this.extra = extra;
    }

    @Override
    public final void onClick(View view) {
        switch (selector) {
            case 0:
                HomeFragment$homeAdapter$1.onAppClick(flag, (HomeFragment) target, (App) extra, view);
                return;

            default:
                ModifyPwdActivity.onSubmitClick((ModifyPwdActivity) target, flag, (String) extra, view);
        }
    }

    public ClickDispatcher2(boolean flag, HomeFragment target, App app) {
        // Selector 0 pairs a HomeFragment target with an App extra, matching the casts in the
        // first branch.
        this.selector = 0;
        this.flag = flag;
        this.target = target;
        this.extra = app;
    }
}
