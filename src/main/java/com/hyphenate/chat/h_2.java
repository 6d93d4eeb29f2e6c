/*
 * Runnable that defers an EMChatManager call scoped to a conversation: run() passes the manager, a
 * conversation id, a second string key and an EMCallBack to g when kind is 0, and to a otherwise.
 */
package com.hyphenate.chat;

import com.hyphenate.EMCallBack;

public final class h_2 implements Runnable {
    public final EMCallBack callback;
    // Selects which EMChatManager call run() performs
    public final int kind;
    public final String conversationId;
    public final String key;
    public final EMChatManager chatManager;

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                EMChatManager.g(this.chatManager, this.conversationId, this.key, this.callback);
                return;
            default:
                EMChatManager.a(this.chatManager, this.conversationId, this.key, this.callback);
                return;
        }
    }

    /**
     * Both strings are stored unchecked; swapping conversationId and key would still compile but
     * would reach the manager in the wrong positions.
     */
    public h_2(EMChatManager chatManager, String conversationId, String key, EMCallBack callback, int kind) {
        this.kind = kind;
        this.chatManager = chatManager;
        this.conversationId = conversationId;
        this.key = key;
        this.callback = callback;
    }
}
