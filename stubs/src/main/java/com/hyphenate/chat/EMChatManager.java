// Stand-in for the Easemob IM SDK (com.hyphenate.chat): sends messages; with no Easemob server here, a
// message to the logged-in user itself is delivered back to the listeners (loopback), others only succeed.
package com.hyphenate.chat;

import com.hyphenate.EMMessageListener;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMChatManager {
    private final List<EMMessageListener> listeners = new CopyOnWriteArrayList<>();
    private final EMClient client;

    EMChatManager(EMClient client) { this.client = client; }

    public void addMessageListener(EMMessageListener listener) { listeners.add(listener); }

    public void removeMessageListener(EMMessageListener listener) { listeners.remove(listener); }

    public void sendMessage(EMMessage message) {
        String user = client.getCurrentUser();
        if (user == null) {
            if (message.statusCallback != null) message.statusCallback.onError(201, "not logged in");
            return;
        }
        message.setFrom(user);
        if (message.statusCallback != null) message.statusCallback.onSuccess();
        if (user.equals(message.getTo())) {
            List<EMMessage> list = Collections.singletonList(message);
            for (EMMessageListener l : listeners) {
                if (message.getType() == EMMessage.Type.CMD) l.onCmdMessageReceived(list);
                else l.onMessageReceived(list);
            }
        }
    }
}
