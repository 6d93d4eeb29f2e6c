// Stand-in for the Easemob IM SDK (com.hyphenate.chat): the client session, kept locally (no Easemob server).
package com.hyphenate.chat;

import android.content.Context;
import com.hyphenate.EMCallBack;

public class EMClient {
    private static final EMClient INSTANCE = new EMClient();
    private final EMChatManager chatManager = new EMChatManager(this);
    private EMOptions options;
    private String currentUser;

    public static EMClient getInstance() { return INSTANCE; }

    public void init(Context context, EMOptions options) { this.options = options; }

    public void setDebugMode(boolean debug) {}

    public EMChatManager chatManager() { return chatManager; }

    public String getCurrentUser() { return currentUser; }

    /**
     * Any non-empty name and password succeed at once, on the calling thread; the Easemob SDK
     * checks them with its server asynchronously.
     */
    public void login(String userName, String password, EMCallBack callBack) {
        if (options == null) {
            callBack.onError(1, "EMClient is not initialized");
        } else if (userName == null || userName.isEmpty() || password == null || password.isEmpty()) {
            callBack.onError(101, "invalid user name or password");
        } else {
            currentUser = userName;
            callBack.onSuccess();
        }
    }

    public int logout(boolean unbindToken) {
        currentUser = null;
        return 0;
    }
}
