/*
 * Keeps a final reference to one LoginActivity, set once in the constructor.
 */
package com.tortalix.mmcp.module.login.activity;

/**
 * 持有登录页实例
 */
public final class LoginActivityHolder {

    public final LoginActivity activity;

    public LoginActivityHolder(LoginActivity activity) {
        this.activity = activity;
    }
}
