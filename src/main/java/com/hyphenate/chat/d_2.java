/*
 * Runnable that bundles a target, an argument and a boolean and dispatches on kind in run(): 0
 * calls EMChatManager.p with an EMCallBack, 1 calls WebFragment.callJsEvent with a String, and any
 * other value calls a on an a2_2 target with a y0.i_2 argument.
 */
package com.hyphenate.chat;

import com.hyphenate.EMCallBack;
import com.tortalix.libjsbridge.WebFragment;

import camera.a2_2;

public final class d_2 implements Runnable {
    // Selects which call run() performs
    public final int kind;
    public final Object target;
    public final boolean flag;
    public final Object argument;

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                EMChatManager.p((EMChatManager) this.target, this.flag, (EMCallBack) this.argument);
                return;
            case 1:
                WebFragment.callJsEvent((WebFragment) this.target, this.flag, (String) this.argument);
                return;
            default:
                ((a2_2) this.target).a((y0.i_2) this.argument, this.flag);
                return;
        }
    }

    public d_2(int kind, Object target, Object argument, boolean flag) {
        this.kind = kind;
        this.target = target;
        this.flag = flag;
        this.argument = argument;
    }

    /**
     * Fixes kind to 2, so run() takes the default branch and calls owner.a(listener, flag).
     */
    public d_2(a2_2 owner, y0.i_2 listener, boolean flag) {
        this.kind = 2;
        this.target = owner;
        this.argument = listener;
        this.flag = flag;
    }
}
