/*
 * A one-argument callback for ModifyPwdActivity: index 0 unboxes a Boolean for
 * ModifyPwdActivity$observer$1.onLoading, and every other index casts to XResult for onResult in
 * the same group.
 */
package com.tortalix.mmcp.module.login.activity;

import com.tortalix.libbase.base.state.XResult;

import kotlin.jvm.functions.Function1;

/**
 * 修改密码页 LiveData 回调适配器，按序号转到对应的处理方法
 */
public final class ModifyPwdObserverAdapter implements Function1 {

    public final int index;
    public final ModifyPwdActivity activity;

    public ModifyPwdObserverAdapter(ModifyPwdActivity activity, int index) {
        this.index = index;
        this.activity = activity;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (index) {
            case 0: {
                boolean marked = ((Boolean) obj).booleanValue();
                return ModifyPwdActivity$observer$1.onLoading(activity, marked);
            }
            // As the default branch, any index but 0 expects an XResult, and a Boolean arriving
            // here throws ClassCastException.
            default: {
                XResult result = (XResult) obj;
                return ModifyPwdActivity$observer$1.onResult(activity, result);
            }
        }
    }
}
