/*
 * A no-argument callback tied to a LoginActivity that runs one of five page actions, chosen by the
 * index fixed at construction, and returns that action's result.
 */
package com.tortalix.mmcp.module.login.activity;

import kotlin.jvm.functions.Function0;

/**
 * 登录页无参回调适配器，按序号转到对应的处理方法
 */
public final class LoginActivitySupplier implements Function0 {

    public final int index;
    public final LoginActivity activity;

    public LoginActivitySupplier(LoginActivity activity, int index) {
        this.index = index;
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        switch (index) {
            case 0: {
                return LoginActivity$observer$2.retry(activity);
            }
            case 1: {
                return LoginActivity.onTestServerSwitch(activity);
            }
            case 2: {
                return LoginActivity.loadLoginConfig(activity);
            }
            case 3: {
                return LoginActivity.toPhoneLogin(activity);
            }
            // Index 4 and every index above it fall through to here, so an out-of-range index
            // still calls toCaLogin rather than failing.
            default: {
                return LoginActivity.toCaLogin(activity);
            }
        }
    }
}
