/*
 * Runnable that holds a chat manager, a string key and an EMCallBack and, when run, passes all
 * three to a static EMChatManager method picked by kind: 0 selects e, and every other value
 * selects c.
 */
package com.hyphenate.chat;

import com.hyphenate.EMCallBack;

public final class b implements Runnable {
    // Selects which EMChatManager call run() performs
    public final int kind;
    public final EMCallBack callback;
    public final String key;
    public final EMChatManager chatManager;

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                EMChatManager.e(this.chatManager, this.key, this.callback);
                return;
            default:
                EMChatManager.c(this.chatManager, this.key, this.callback);
                return;
        }
    }

    /**
     * Kind is stored as given and is not range-checked.
     */
    public b(EMChatManager chatManager, String key, EMCallBack callback, int kind) {
        this.kind = kind;
        this.chatManager = chatManager;
        this.key = key;
        this.callback = callback;
    }
}
