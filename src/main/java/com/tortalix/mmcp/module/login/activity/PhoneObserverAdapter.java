/*
 * A one-argument callback for PhoneActivity that forwards to PhoneActivity$observer$1 by index: 0
 * takes a Boolean loading flag, 1 a VerifyCodeBean, and any other index an XResult.FAIL.
 */
package com.tortalix.mmcp.module.login.activity;

import com.tortalix.libbase.base.state.XResult;
import com.tortalix.libmmcpcommon.bean.VerifyCodeBean;

import kotlin.jvm.functions.Function1;

/**
 * 手机号页 LiveData 回调适配器，按序号转到对应的处理方法
 */
public final class PhoneObserverAdapter implements Function1 {

    public final int index;
    public final PhoneActivity activity;

    public PhoneObserverAdapter(PhoneActivity activity, int index) {
        this.index = index;
        this.activity = activity;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (index) {
            case 0: {
                // A null flag throws NullPointerException on unboxing.
                boolean isMarked = ((Boolean) obj).booleanValue();
                return PhoneActivity$observer$1.onLoading(activity, isMarked);
            }
            case 1: {
                VerifyCodeBean verifyCodeBean = (VerifyCodeBean) obj;
                return PhoneActivity$observer$1.onVerifyCode(activity, verifyCodeBean);
            }
            // Index 2 and every higher index reach onVerifyCodeFail, and the cast to XResult.FAIL
            // means another XResult type throws ClassCastException.
            default: {
                XResult.FAIL fail = (XResult.FAIL) obj;
                return PhoneActivity$observer$1.onVerifyCodeFail(activity, fail);
            }
        }
    }
}
