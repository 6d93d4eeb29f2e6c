/*
 * Routes a LoginActivity's one-argument callbacks through one class: the index fixed at
 * construction picks both the type the argument is cast to and the handler that gets it along with
 * the activity. Indexes 0 to 14 go to LoginActivity$observer$1 through LoginActivity$observer$7 in
 * order, and 15 upward go to methods on LoginActivity itself. A value whose type does not suit the
 * index throws ClassCastException when the callback fires.
 */
package com.tortalix.mmcp.module.login.activity;

import android.widget.EditText;

import com.tortalix.libbase.base.state.XResult;
import com.tortalix.libjsbridge.bean.MatchHospitalBean;
import com.tortalix.libmmcpcommon.bean.LoginConfig;
import com.tortalix.libmmcpcommon.bean.VerifyCodeBean;
import com.tortalix.libmmcpcommon.bean.WorkInfo;

import java.util.List;

import kotlin.jvm.functions.Function1;

/**
 * 登录页 LiveData 回调适配器，按序号转到对应的处理方法
 */
public final class LoginObserverAdapter implements Function1 {

    public final int index;
    public final LoginActivity activity;

    public LoginObserverAdapter(LoginActivity activity, int index) {
        this.index = index;
        this.activity = activity;
    }

    @Override
    public final Object invoke(Object obj) {
        // Cases 1 to 3, 4 to 6 and 7 to 10 follow one pattern for observer$2, observer$3 and
        // observer$4: a Boolean loading flag first, then the data value, then an XResult.FAIL,
        // with observer$4 adding a general XResult at index 10.
        switch (index) {
            case 0: {
                List it = (List) obj;
                return LoginActivity$observer$1.onList(activity, it);
            }
            case 1: {
                boolean it2 = ((Boolean) obj).booleanValue();
                return LoginActivity$observer$2.onLoading(activity, it2);
            }
            case 2: {
                WorkInfo workInfo = (WorkInfo) obj;
                return LoginActivity$observer$2.onWorkInfo(activity, workInfo);
            }
            case 3: {
                // Failure branches cast to the XResult.FAIL subtype rather than XResult, so any
                // other XResult sent here would throw ClassCastException.
                XResult.FAIL it3 = (XResult.FAIL) obj;
                return LoginActivity$observer$2.onFail(activity, it3);
            }
            case 4: {
                boolean it4 = ((Boolean) obj).booleanValue();
                return LoginActivity$observer$3.onLoading(activity, it4);
            }
            case 5: {
                VerifyCodeBean verifyCodeBean = (VerifyCodeBean) obj;
                return LoginActivity$observer$3.onVerifyCode(activity, verifyCodeBean);
            }
            case 6: {
                XResult.FAIL it5 = (XResult.FAIL) obj;
                return LoginActivity$observer$3.onFail(activity, it5);
            }
            case 7: {
                boolean it6 = ((Boolean) obj).booleanValue();
                return LoginActivity$observer$4.onLoading(activity, it6);
            }
            case 8: {
                LoginConfig it7 = (LoginConfig) obj;
                return LoginActivity$observer$4.onLoginConfig(activity, it7);
            }
            case 9: {
                XResult.FAIL it8 = (XResult.FAIL) obj;
                return LoginActivity$observer$4.onFail(activity, it8);
            }
            case 10: {
                XResult it9 = (XResult) obj;
                return LoginActivity$observer$4.onResult(activity, it9);
            }
            case 11: {
                List it10 = (List) obj;
                // Index 11 takes the same List type as index 0 but sends it to observer$5 instead
                // of observer$1.
                return LoginActivity$observer$5.onList(activity, it10);
            }
            case 12: {
                XResult.FAIL it11 = (XResult.FAIL) obj;
                return LoginActivity$observer$5.onFail(activity, it11);
            }
            case 13: {
                XResult it12 = (XResult) obj;
                return LoginActivity$observer$6.onResult(activity, it12);
            }
            case 14: {
                MatchHospitalBean it13 = (MatchHospitalBean) obj;
                return LoginActivity$observer$7.onMatchHospital(activity, it13);
            }
            case 15: {
                EditText it14 = (EditText) obj;
                return LoginActivity.focusEditText(activity, it14);
            }
            // Index 16 and any larger index land here and expect a Boolean; a null value throws
            // NullPointerException on unboxing.
            default: {
                boolean it15 = ((Boolean) obj).booleanValue();
                return LoginActivity.onLoginModeChanged(activity, it15);
            }
        }
    }
}
