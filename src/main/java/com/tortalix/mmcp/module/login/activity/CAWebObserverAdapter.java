/*
 * A one-argument callback bound to a CAWebActivity: index 0 treats its argument as a LoginBean for
 * CAWebActivity$observer$1.onLogin, and every other index treats it as a WorkInfo for
 * CAWebActivity$observer$2.onWorkInfo.
 */
package com.tortalix.mmcp.module.login.activity;

import com.tortalix.libmmcpcommon.bean.LoginBean;
import com.tortalix.libmmcpcommon.bean.WorkInfo;

import kotlin.jvm.functions.Function1;

/**
 * CA 网页 LiveData 回调适配器，按序号转到对应的处理方法
 */
public final class CAWebObserverAdapter implements Function1 {

    public final int index;
    public final CAWebActivity activity;

    public CAWebObserverAdapter(CAWebActivity activity, int index) {
        this.index = index;
        this.activity = activity;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (index) {
            case 0: {
                LoginBean loginInfo = (LoginBean) obj;
                return CAWebActivity$observer$1.onLogin(activity, loginInfo);
            }
            // The value's type must match the index, since a mismatched cast throws
            // ClassCastException when the callback fires.
            default: {
                WorkInfo employeeInfo = (WorkInfo) obj;
                return CAWebActivity$observer$2.onWorkInfo(activity, employeeInfo);
            }
        }
    }
}
