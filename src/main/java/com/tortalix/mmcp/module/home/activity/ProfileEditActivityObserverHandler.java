/*
 * Adapts a one-argument Kotlin function to four handlers for one ProfileEditActivity, chosen by
 * kind, casting the argument to an EmpProfileDetailBean, a String, an XResult.FAIL or a Boolean
 * and returning the handler's result.
 */
package com.tortalix.mmcp.module.home.activity;

import com.tortalix.libbase.base.state.XResult;
import com.tortalix.libmmcpcommon.bean.EmpProfileDetailBean;

import kotlin.jvm.functions.Function1;

/** Function1.invoke(p1) dispatch trampoline. */
public final class ProfileEditActivityObserverHandler implements Function1 {
    public final int kind;
    public final ProfileEditActivity host;

    public ProfileEditActivityObserverHandler(ProfileEditActivity host, int kind) {
        this.kind = kind;
        this.host = host;
    }

    @Override public final Object invoke(Object p1) {
        switch (kind) {
            case 0: return ProfileEditActivity$observer$1.onProfileLoaded(host, (EmpProfileDetailBean) p1);
            case 1: return ProfileEditActivity$observer$2.onSubmitResult(host, (String) p1);
            case 2: return ProfileEditActivity$observer$2.onSubmitFailed(host, (XResult.FAIL) p1);
            // Kind 3 and every value outside 0 to 2 arrive here and need a Boolean argument.
            default: return ProfileEditActivity.onLockStateChanged(host, (Boolean) p1);
        }
    }
}
