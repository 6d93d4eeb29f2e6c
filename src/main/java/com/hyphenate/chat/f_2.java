/*
 * Runnable that defers an EMChatManager call taking a limit, a string key and an EMValueCallBack:
 * kind 0 routes them to l, and any other kind routes them to f, in the order manager, limit, key,
 * callback.
 */
package com.hyphenate.chat;

import com.hyphenate.EMValueCallBack;

public final class f_2 implements Runnable {
    public final EMValueCallBack callback;
    // Selects which EMChatManager call run() performs
    public final int kind;
    public final String key;
    public final int limit;
    public final EMChatManager chatManager;

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                EMChatManager.l(this.chatManager, this.limit, this.key, this.callback);
                return;
            default:
                EMChatManager.f(this.chatManager, this.limit, this.key, this.callback);
                return;
        }
    }

    /**
     * Neither limit nor key is checked here, so a zero or negative limit reaches the manager
     * unchanged.
     */
    public f_2(EMChatManager chatManager, int limit, String key, EMValueCallBack callback, int kind) {
        this.kind = kind;
        this.chatManager = chatManager;
        this.limit = limit;
        this.key = key;
        this.callback = callback;
    }
}
