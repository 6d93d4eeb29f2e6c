/*
 * A stateless no-argument callback returning the result of LoginActivity$observer$5.onDismiss each
 * time it is invoked.
 */
package com.tortalix.mmcp.module.login.activity;

import kotlin.jvm.functions.Function0;

/**
 * 不持有页面的无参回调
 */
public final class LoginObserverSupplier implements Function0 {

    @Override
    public final Object invoke() {
        return LoginActivity$observer$5.onDismiss();
    }
}
