/*
 * A one-argument callback for ForgetActivity that routes by index to two observer groups: indexes
 * 0 and 1 go to ForgetActivity$observer$1, and 2 and any higher index go to
 * ForgetActivity$observer$2. Within each pair the first handler expects a Boolean loading flag and
 * the second an XResult.
 */
package com.tortalix.mmcp.module.login.activity;

import com.tortalix.libbase.base.state.XResult;

import kotlin.jvm.functions.Function1;

/**
 * 忘记密码页 LiveData 回调适配器，按序号转到对应的处理方法
 */
public final class ForgetObserverAdapter implements Function1 {

    public final int index;
    public final ForgetActivity activity;

    public ForgetObserverAdapter(ForgetActivity activity, int index) {
        this.index = index;
        this.activity = activity;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (index) {
            case 0: {
                boolean marked = ((Boolean) obj).booleanValue();
                return ForgetActivity$observer$1.onLoading(activity, marked);
            }
            case 1: {
                XResult result = (XResult) obj;
                return ForgetActivity$observer$1.onResult(activity, result);
            }
            // Index 2 mirrors index 0 for the second group, and 3 and above all reach that group's
            // onResult.
            case 2: {
                boolean bound = ((Boolean) obj).booleanValue();
                return ForgetActivity$observer$2.onLoading(activity, bound);
            }
            default: {
                XResult result2 = (XResult) obj;
                return ForgetActivity$observer$2.onResult(activity, result2);
            }
        }
    }
}
