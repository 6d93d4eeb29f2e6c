/*
 * Runnable with a target and a payload: kind 0 passes a String payload to
 * EMClient.ClientLogListener.a, and any other kind passes an EMValueCallBack payload to
 * EMChatManager.q.
 */
package com.hyphenate.chat;

import com.hyphenate.EMValueCallBack;

public final class j_2 implements Runnable {
    // Selects which call run() performs
    public final int kind;
    public final Object payload;
    public final Object target;

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                EMClient.ClientLogListener.a((EMClient.ClientLogListener) this.target, (String) this.payload);
                return;
            default:
                EMChatManager.q((EMChatManager) this.target, (EMValueCallBack) this.payload);
                return;
        }
    }

    /**
     * Nothing here ties kind to the slot types, so a mismatch surfaces as a ClassCastException
     * inside run().
     */
    public j_2(int kind, Object target, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }
}
