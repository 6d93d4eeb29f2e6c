/*
 * Adapts a one-argument Kotlin function to five handlers for one ProfileActivity, chosen by kind,
 * casting the argument to an EmpProfileDetailBean, a String, an XResult.FAIL or a
 * BottomDialogBuilder and returning the handler's result.
 */
package com.tortalix.mmcp.module.home.activity;

import cn.ixsatro.bottomdialog.builder.BottomDialogBuilder;

import com.tortalix.libbase.base.state.XResult;
import com.tortalix.libmmcpcommon.bean.EmpProfileDetailBean;

import kotlin.jvm.functions.Function1;

/** Function1.invoke(p1) dispatch trampoline. */
public final class ProfileActivityObserverHandler implements Function1 {
    public final int kind;
    public final ProfileActivity host;

    public ProfileActivityObserverHandler(ProfileActivity host, int kind) {
        this.kind = kind;
        this.host = host;
    }

    @Override public final Object invoke(Object p1) {
        switch (kind) {
            case 0: return ProfileActivity$observer$1.applyProfileDetail(host, (EmpProfileDetailBean) p1);
            case 1: return ProfileActivity$observer$2.applyAvatarResult(host, (String) p1);
            case 2: return ProfileActivity$observer$2.showAvatarFailure(host, (XResult.FAIL) p1);
            // Only this case passes the argument without a cast, so it accepts any Object.
            case 3: return ProfileActivity.onImagePicked(host, p1);
            // Kind 4 and every unlisted value take this branch.
            default: return ProfileActivity.configureAvatarPicker(host, (BottomDialogBuilder) p1);
        }
    }
}
