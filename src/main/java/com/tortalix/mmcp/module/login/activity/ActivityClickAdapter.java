/*
 * A single click listener shared by four pages: the index given at construction picks which page's
 * static click handler receives the stored activity and the clicked view.
 */
package com.tortalix.mmcp.module.login.activity;

import android.view.View;

import com.tortalix.libbase.base.BaseActivity;

/**
 * 点击事件适配器，按序号转到对应页面的点击处理方法
 */
public final class ActivityClickAdapter implements View.OnClickListener {

    public final int index;
    public final BaseActivity activity;

    public ActivityClickAdapter(BaseActivity activity, int index) {
        this.index = index;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // The activity's type must match the index, and any index from 3 upward falls to the
        // PhoneActivity handler, so a wrong pairing fails with ClassCastException only when
        // clicked.
        switch (index) {
            case 0:
                CAEmployeeNoActivity.onNextClick((CAEmployeeNoActivity) activity, view);
                return;
            case 1:
                ConfigUrlActivity.onSaveClick((ConfigUrlActivity) activity, view);
                return;
            case 2:
                ModifyPhoneActivity.onSendCodeClick((ModifyPhoneActivity) activity, view);
                return;
            default:
                PhoneActivity.onSendCodeClick((PhoneActivity) activity, view);
        }
    }
}
