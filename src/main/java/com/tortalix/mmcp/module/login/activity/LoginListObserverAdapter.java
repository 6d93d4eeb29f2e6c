/*
 * A one-argument callback that carries a LoginActivity and a list captured at construction, and
 * forwards both plus the incoming value to LoginActivity$observer$5.
 */
package com.tortalix.mmcp.module.login.activity;

import java.util.List;

import kotlin.jvm.functions.Function1;

/**
 * 持有列表参数的回调适配器，按序号转到对应的处理方法
 */
public final class LoginListObserverAdapter implements Function1 {

    public final int index;
    public final LoginActivity activity;
    public final List list;

    public LoginListObserverAdapter(LoginActivity activity, List list, int index) {
        this.index = index;
        this.activity = activity;
        this.list = list;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (index) {
            case 0: {
                boolean animation = ((Boolean) obj).booleanValue();
                return LoginActivity$observer$5.onPopupShowing(activity, list, animation);
            }
            default: {
                // Any index other than 0 expects an Integer and passes its int value to
                // onItemSelected; a null would throw NullPointerException on unboxing.
                int it = ((Integer) obj).intValue();
                return LoginActivity$observer$5.onItemSelected(activity, list, it);
            }
        }
    }
}
