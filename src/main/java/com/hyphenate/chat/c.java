/*
 * Runnable that defers one of two static EMChatManager calls, picked by kind: 0 calls b with value
 * as a String, and any other value calls j with value as an EMCustomConversationFilter; flag and
 * callback pass through unchanged.
 */
package com.hyphenate.chat;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMValueCallBack;

public final class c implements Runnable {
    /**
     * Held as Object because its class depends on kind, so a mismatch throws ClassCastException
     * only when run() executes.
     */
    public final Object callback;
    // Selects which EMChatManager call run() performs
    public final int kind;
    public final Object value;
    public final boolean flag;
    public final EMChatManager chatManager;

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                EMChatManager.b(this.chatManager, (String) this.value, this.flag, (EMCallBack) this.callback);
                return;
            default:
                EMChatManager.j(this.chatManager, (EMCustomConversationFilter) this.value, this.flag, (EMValueCallBack) this.callback);
                return;
        }
    }

    public c(EMChatManager chatManager, Object value, boolean flag, Object callback, int kind) {
        this.kind = kind;
        this.chatManager = chatManager;
        this.value = value;
        this.flag = flag;
        this.callback = callback;
    }
}
