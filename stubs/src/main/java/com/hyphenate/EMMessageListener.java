// Stand-in for the Easemob IM SDK (com.hyphenate): incoming messages.
package com.hyphenate;

import com.hyphenate.chat.EMMessage;
import java.util.List;

public interface EMMessageListener {
    void onMessageReceived(List<EMMessage> messages);
    default void onCmdMessageReceived(List<EMMessage> messages) {}
}
