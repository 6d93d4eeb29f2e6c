/*
 * A one-argument callback for ModifyPhoneActivity whose index selects both the argument type and
 * the handler. Indexes 0 to 2 reach ModifyPhoneActivity$observer$1 as a loading flag, a
 * VerifyCodeBean and a failure; 3 and above reach ModifyPhoneActivity$observer$2 as a loading
 * flag, a String mobile value and a failure.
 */
package com.tortalix.mmcp.module.login.activity;

import com.tortalix.libbase.base.state.XResult;
import com.tortalix.libmmcpcommon.bean.VerifyCodeBean;

import kotlin.jvm.functions.Function1;

/**
 * 修改手机号页 LiveData 回调适配器，按序号转到对应的处理方法
 */
public final class ModifyPhoneObserverAdapter implements Function1 {

    public final int index;
    public final ModifyPhoneActivity activity;

    public ModifyPhoneObserverAdapter(ModifyPhoneActivity activity, int index) {
        this.index = index;
        this.activity = activity;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (index) {
            case 0: {
                // Boolean branches unbox the value, so a null flag throws NullPointerException
                // instead of reaching onLoading.
                boolean state = ((Boolean) obj).booleanValue();
                return ModifyPhoneActivity$observer$1.onLoading(activity, state);
            }
            case 1: {
                VerifyCodeBean verifyCodeBean = (VerifyCodeBean) obj;
                return ModifyPhoneActivity$observer$1.onVerifyCode(activity, verifyCodeBean);
            }
            case 2: {
                XResult.FAIL fail = (XResult.FAIL) obj;
                return ModifyPhoneActivity$observer$1.onVerifyCodeFail(activity, fail);
            }
            case 3: {
                boolean state2 = ((Boolean) obj).booleanValue();
                return ModifyPhoneActivity$observer$2.onLoading(activity, state2);
            }
            case 4: {
                String mobile = (String) obj;
                return ModifyPhoneActivity$observer$2.onPhoneModified(activity, mobile);
            }
            // Index 5 and any larger index land here with an XResult.FAIL that goes to
            // onModifyFail of the second group, not to onVerifyCodeFail.
            default: {
                XResult.FAIL verifyCodeFail = (XResult.FAIL) obj;
                return ModifyPhoneActivity$observer$2.onModifyFail(activity, verifyCodeFail);
            }
        }
    }
}
