/*
 * A one-argument callback for VerifyCodeActivity whose index picks the cast and the handler.
 * Indexes 0 and 1 go to VerifyCodeActivity$observer$1 with a VerifyCodeBean or an XResult.FAIL,
 * and 2 to 4 go to VerifyCodeActivity$observer$2 with a Boolean loading flag, a WorkInfo or an
 * XResult.FAIL.
 */
package com.tortalix.mmcp.module.login.activity;

import com.tortalix.libbase.base.state.XResult;
import com.tortalix.libmmcpcommon.bean.VerifyCodeBean;
import com.tortalix.libmmcpcommon.bean.WorkInfo;

import kotlin.jvm.functions.Function1;

/**
 * 验证码页 LiveData 回调适配器，按序号转到对应的处理方法
 */
public final class VerifyCodeObserverAdapter implements Function1 {

    public final int index;
    public final VerifyCodeActivity activity;

    public VerifyCodeObserverAdapter(VerifyCodeActivity activity, int index) {
        this.index = index;
        this.activity = activity;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (index) {
            case 0: {
                VerifyCodeBean verifyCodeBean = (VerifyCodeBean) obj;
                return VerifyCodeActivity$observer$1.onVerifyCode(activity, verifyCodeBean);
            }
            case 1: {
                XResult.FAIL fail = (XResult.FAIL) obj;
                return VerifyCodeActivity$observer$1.onVerifyCodeFail(activity, fail);
            }
            case 2: {
                // Unboxing a null Boolean here throws NullPointerException before onLoading runs.
                boolean loading = ((Boolean) obj).booleanValue();
                return VerifyCodeActivity$observer$2.onLoading(activity, loading);
            }
            case 3: {
                WorkInfo workInfo = (WorkInfo) obj;
                return VerifyCodeActivity$observer$2.onWorkInfo(activity, workInfo);
            }
            // Index 4 and any larger index reach onLoginFail, so both failure handlers take
            // XResult.FAIL and differ only by which group receives it.
            default: {
                XResult.FAIL fail2 = (XResult.FAIL) obj;
                return VerifyCodeActivity$observer$2.onLoginFail(activity, fail2);
            }
        }
    }
}
