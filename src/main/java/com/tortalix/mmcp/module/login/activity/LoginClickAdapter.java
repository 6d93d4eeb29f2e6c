/*
 * One click listener class for four LoginActivity click handlers; the index set at construction
 * decides which static handler gets the activity and the clicked view.
 */
package com.tortalix.mmcp.module.login.activity;

import android.view.View;

/**
 * 登录页点击事件适配器，按序号转到对应的点击处理方法
 */
public final class LoginClickAdapter implements View.OnClickListener {

    public final int index;
    public final LoginActivity activity;

    public LoginClickAdapter(LoginActivity activity, int index) {
        this.index = index;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (index) {
            case 0:
                LoginActivity.onLoginButtonClick(activity, view);
                return;
            case 1:
                LoginActivity.onScanButtonClick(activity, view);
                return;
            case 2:
                LoginActivity.onSettingButtonClick(activity, view);
                return;
            // Index 3 and any larger index all reach onForgetButtonClick, since the default branch
            // catches them.
            default:
                LoginActivity.onForgetButtonClick(activity, view);
        }
    }
}
