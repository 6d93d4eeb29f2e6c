/*
 * Runnable carrying an owner, an int code, a target string and an extra value. Kinds 0 and 1
 * report to EMClient.MyMultiDeviceListener, calling b with a conversation type or a with a list.
 * Any other kind calls EMContactManager.a with an EMValueCallBack.
 */
package com.hyphenate.chat;

import com.hyphenate.EMValueCallBack;

import java.util.List;

public final class k_2 implements Runnable {
    // Selects which call run() performs
    public final int kind;
    public final Object owner;
    public final int code;
    public final String target;
    /**
     * The class of extra depends on kind: EMConversationType for 0, List for 1, and
     * EMValueCallBack otherwise.
     */
    public final Object extra;

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                EMClient.MyMultiDeviceListener.b((EMClient.MyMultiDeviceListener) this.owner, this.code, this.target, (EMConversation.EMConversationType) this.extra);
                return;
            case 1:
                EMClient.MyMultiDeviceListener.a((EMClient.MyMultiDeviceListener) this.owner, this.code, this.target, (List) this.extra);
                return;
            default:
                EMContactManager.a((EMContactManager) this.owner, this.code, this.target, (EMValueCallBack) this.extra);
                return;
        }
    }

    public k_2(Object owner, int code, String target, Object extra, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.code = code;
        this.target = target;
        this.extra = extra;
    }
}
