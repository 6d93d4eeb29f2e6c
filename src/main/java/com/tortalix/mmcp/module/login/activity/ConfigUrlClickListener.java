/*
 * A stateless click listener that forwards each click to ConfigUrlActivity.onResetClick, passing
 * only the view.
 */
package com.tortalix.mmcp.module.login.activity;

import android.view.View;

/**
 * 地址配置页的点击事件监听
 */
public final class ConfigUrlClickListener implements View.OnClickListener {

    @Override
    public final void onClick(View view) {
        ConfigUrlActivity.onResetClick(view);
    }
}
