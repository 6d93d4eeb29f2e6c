/*
 * Runnable that defers an operation on a list of conversations: run() passes the manager, the
 * list, a mark type and a callback to EMChatManager.m when kind is 0 and to EMChatManager.h for
 * any other kind, in the same order.
 */
package com.hyphenate.chat;

import com.hyphenate.EMCallBack;

import java.util.List;

public final class e_2 implements Runnable {
    // Selects which EMChatManager call run() performs
    public final int kind;
    public final EMCallBack callback;
    /**
     * The caller's list reference is stored, not copied, so changes made before run() executes are
     * seen by the manager.
     */
    public final List conversations;
    public final EMConversation.EMMarkType markType;
    public final EMChatManager chatManager;

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                EMChatManager.m(this.chatManager, this.conversations, this.markType, this.callback);
                return;
            default:
                EMChatManager.h(this.chatManager, this.conversations, this.markType, this.callback);
                return;
        }
    }

    public e_2(EMChatManager chatManager, List conversations, EMConversation.EMMarkType markType, EMCallBack callback, int kind) {
        this.kind = kind;
        this.chatManager = chatManager;
        this.conversations = conversations;
        this.markType = markType;
        this.callback = callback;
    }
}
