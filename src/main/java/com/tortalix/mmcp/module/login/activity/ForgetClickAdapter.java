/*
 * A click listener for ForgetActivity that sends clicks to onSendCodeClick when index is 0 and to
 * onSubmitClick for any other index, passing the stored activity and the clicked view.
 */
package com.tortalix.mmcp.module.login.activity;

import android.view.View;

/**
 * 忘记密码页点击事件适配器，按序号转到对应的点击处理方法
 */
public final class ForgetClickAdapter implements View.OnClickListener {

    public final int index;
    public final ForgetActivity activity;

    public ForgetClickAdapter(ForgetActivity activity, int index) {
        this.index = index;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (index) {
            case 0:
                ForgetActivity.onSendCodeClick(activity, view);
                return;
            default:
                ForgetActivity.onSubmitClick(activity, view);
        }
    }
}
