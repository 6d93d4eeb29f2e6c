/*
 * Turns a one-argument callback into calls on a CAEmployeeNoActivity: index 0 expects a Boolean
 * and goes to onLoading, and any other index expects an XResult and goes to onResult, both in
 * CAEmployeeNoActivity$observer$1.
 */
package com.tortalix.mmcp.module.login.activity;

import com.tortalix.libbase.base.state.XResult;

import kotlin.jvm.functions.Function1;

/**
 * CA 工号页 LiveData 回调适配器，按序号转到对应的处理方法
 */
public final class CAEmployeeNoObserverAdapter implements Function1 {

    public final int index;
    public final CAEmployeeNoActivity activity;

    public CAEmployeeNoObserverAdapter(CAEmployeeNoActivity activity, int index) {
        this.index = index;
        this.activity = activity;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (index) {
            case 0: {
                // Unboxing throws NullPointerException if a null Boolean arrives.
                boolean marked = ((Boolean) obj).booleanValue();
                return CAEmployeeNoActivity$observer$1.onLoading(activity, marked);
            }
            default: {
                XResult result = (XResult) obj;
                return CAEmployeeNoActivity$observer$1.onResult(activity, result);
            }
        }
    }
}
