/*
 * Supplies a value on demand from one of seven static methods on seven different activities,
 * chosen by kind; the host is cast to the activity that kind expects and the method's return value
 * is handed back as Object.
 */
package com.tortalix.mmcp.module.home.activity;

import com.tortalix.libbase.base.BaseActivity;

import kotlin.jvm.functions.Function0;

/** Function0.invoke() dispatch trampoline. */
public final class BaseActivityValueSupplier implements Function0 {
    public final int kind;
    /**
     * Typed as the common base activity and narrowed in each case, so kind and the host's actual
     * class must agree.
     */
    public final BaseActivity host;

    public BaseActivityValueSupplier(BaseActivity host, int kind) {
        this.kind = kind;
        this.host = host;
    }

    @Override public final Object invoke() {
        switch (kind) {
            case 0: return ExamineActivity.createSearchDialog((ExamineActivity) host);
            case 1: return FaceDetectOrRegisterActivity.createLazyValue((FaceDetectOrRegisterActivity) host);
            case 2: return GestureVerifyActivity.buildLoginTypeList((GestureVerifyActivity) host);
            case 3: return MyTabSortActivity.createItemTouchHelper((MyTabSortActivity) host);
            case 4: return NetStateActivity.createArrayAdapter((NetStateActivity) host);
            case 5: return ProfileEditActivity.onSubmitSucceeded((ProfileEditActivity) host);
            default: return TabActivity.createSwitchCampusDialog((TabActivity) host);
        }
    }
}
