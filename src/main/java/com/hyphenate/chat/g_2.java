/*
 * Runnable that captures arguments for one of three manager calls and replays them when run. Each
 * constructor fixes kind from its parameter types. The EMChatManager constructor gives 0 and calls
 * EMChatManager.k. The EMGroupManager constructor with two lists gives 2 and calls
 * EMGroupManager.a. The EMGroupManager constructor with a Map gives 1 and calls EMGroupManager.c.
 * The untyped fields receiver, param, entries and extra change meaning with kind, and run() casts
 * them back.
 */
package com.hyphenate.chat;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMValueCallBack;

import java.util.List;
import java.util.Map;

public final class g_2 implements Runnable {
    // Selects which manager call run() performs
    public final int kind;
    public final String id;
    /**
     * Only the constructors set kind, and each pairs it with the types it stores, so the casts in
     * run() match what was stored.
     */
    public final Object receiver;
    public final Object param;
    public final Object entries;
    public final Object extra;

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                EMChatManager.k((EMChatManager) this.receiver, (EMValueCallBack) this.param, (List) this.entries, (EMMessage.ChatType) this.extra, this.id);
                return;
            case 1:
                EMGroupManager.c((EMGroupManager) this.receiver, this.id, (String) this.param, (Map) this.entries, (EMCallBack) this.extra);
                return;
            default:
                EMGroupManager.a((EMGroupManager) this.receiver, (EMValueCallBack) this.param, this.id, (List) this.entries, (List) this.extra);
                return;
        }
    }

    public g_2(EMChatManager eMChatManager, EMValueCallBack eMValueCallBack, List list, EMMessage.ChatType chatType, String id) {
        this.kind = 0;
        this.receiver = eMChatManager;
        this.param = eMValueCallBack;
        this.entries = list;
        this.extra = chatType;
        this.id = id;
    }

    public g_2(EMGroupManager eMGroupManager, EMValueCallBack eMValueCallBack, String id, List list, List list2) {
        this.kind = 2;
        this.receiver = eMGroupManager;
        this.param = eMValueCallBack;
        this.id = id;
        this.entries = list;
        this.extra = list2;
    }

    public g_2(EMGroupManager eMGroupManager, String id, String str2, Map map, EMCallBack eMCallBack) {
        this.kind = 1;
        this.receiver = eMGroupManager;
        this.id = id;
        this.param = str2;
        this.entries = map;
        this.extra = eMCallBack;
    }
}
