// Stand-in for the Easemob IM SDK (com.hyphenate.chat): a message with its attributes (ext).
package com.hyphenate.chat;

import com.hyphenate.EMCallBack;
import java.util.HashMap;
import java.util.Map;

public class EMMessage {
    /**
     * Only text and command types exist here; the Easemob SDK also has image, voice, video,
     * location and file messages.
     */
    public enum Type { TXT, CMD }

    private final Type type;
    private Object body;
    private String from;
    private String to;
    private final Map<String, Object> ext = new HashMap<>();
    EMCallBack statusCallback;

    private EMMessage(Type type) { this.type = type; }

    public static EMMessage createSendMessage(Type type) { return new EMMessage(type); }

    public Type getType() { return type; }
    public Object getBody() { return body; }
    public void setBody(Object body) { this.body = body; }
    public String getFrom() { return from; }
    public void setFrom(String from) { this.from = from; }
    public String getTo() { return to; }
    public void setTo(String to) { this.to = to; }
    public void setAttribute(String key, boolean value) { ext.put(key, value); }
    public void setAttribute(String key, int value) { ext.put(key, value); }
    public void setAttribute(String key, String value) { ext.put(key, value); }
    public Map<String, Object> ext() { return ext; }
    public void setMessageStatusCallback(EMCallBack callback) { this.statusCallback = callback; }
}
