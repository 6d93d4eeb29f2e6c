// Stand-in for the backend's websockets: message push (/push/ws/<device>) and speech recognition (pcm, v2, sound),
// which answers with the seed transcript, one line per second of PCM audio received.
package stubs.server;

import static stubs.server.Store.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import io.undertow.Handlers;
import io.undertow.server.HttpHandler;
import io.undertow.websockets.core.AbstractReceiveListener;
import io.undertow.websockets.core.BufferedBinaryMessage;
import io.undertow.websockets.core.BufferedTextMessage;
import io.undertow.websockets.core.WebSocketChannel;
import io.undertow.websockets.core.WebSockets;
import io.undertow.websockets.spi.WebSocketHttpExchange;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import org.xnio.Pooled;

final class Sockets {
    /** One recognition stream: audio bytes received and the transcript lines sent back. */
    private static final class Asr {
        String mode, sessionId;
        int rate = 16000, sent;
        long bytes;
        final StringBuilder text = new StringBuilder();
    }

    final HttpHandler handler = Handlers.websocket(this::onConnect);
    private final Store store;
    private final Map<String, Set<WebSocketChannel>> pushChannels = new ConcurrentHashMap<>();  // device serial -> sockets
    private final Map<String, Set<String>> delivered = new ConcurrentHashMap<>();              // device serial -> msgIds
    private final Map<String, StringBuilder> sessions = new ConcurrentHashMap<>();             // speech session -> text

    Sockets(Store store) { this.store = store; }

    boolean accepts(String path) { return path.contains("/socket/") || path.startsWith("/push/ws"); }

    private void onConnect(WebSocketHttpExchange ex, WebSocketChannel ch) {
        // empty segments stay: the pcm route's fields are read by place, and its group or region may be empty
        List<String> seg = new ArrayList<>(Arrays.asList(ex.getRequestURI().replaceAll("\\?.*", "").replaceAll("^/+|/+$", "").split("/", -1)));
        if (seg.get(0).equals("push")) {
            String device = seg.get(seg.size() - 1);
            pushChannels.computeIfAbsent(device, k -> ConcurrentHashMap.newKeySet()).add(ch);
            ch.getCloseSetter().set(c -> pushChannels.getOrDefault(device, Set.of()).remove(c));
            ch.getReceiveSetter().set(new AbstractReceiveListener() { });
            ch.resumeReceives();
            deliver(device);
            return;
        }
        Asr asr = new Asr();
        int pcm = seg.indexOf("pcm");
        if (pcm >= 0) {                          // .../speech-recognition/pcm/{group}/{region}/{middle}/{rate}[/{session}]
            asr.mode = "pcm";
            if (seg.size() > pcm + 4) asr.rate = Integer.parseInt(seg.get(pcm + 4));
            asr.sessionId = seg.size() > pcm + 5 ? seg.get(pcm + 5) : store.id();
        } else if (seg.contains("sound")) {      // .../api/socket/sound/{group}/{region}/{device}/websocket
            asr.mode = "sound";
            asr.sessionId = seg.get(seg.size() - 2);
        } else {                                 // .../api/socket/speech-recognition/v2
            asr.mode = "v2";
            asr.sessionId = store.id();
        }
        sessions.put(asr.sessionId, asr.text);
        ch.getReceiveSetter().set(new AbstractReceiveListener() {
            @Override
            protected void onFullBinaryMessage(WebSocketChannel c, BufferedBinaryMessage message) {
                Pooled<ByteBuffer[]> data = message.getData();
                try {
                    // Only the length of each binary frame counts here: the samples are freed
                    // unread, so any bytes of the right size produce the same seed lines, whereas
                    // a real recogniser would decode the audio. At the default rate of 16000, one
                    // line is due per 32000 bytes, so a single 96000-byte frame sends three lines
                    // at once.
                    for (ByteBuffer b : data.getResource()) asr.bytes += b.remaining();
                } finally {
                    data.free();
                }
                while (asr.bytes >= (long) (asr.sent + 1) * asr.rate * 2) result(c, asr, false);
            }

            @Override
            protected void onFullTextMessage(WebSocketChannel c, BufferedTextMessage message) {
                JsonObject m;
                try {
                    m = JsonParser.parseString(message.getData()).getAsJsonObject();
                } catch (RuntimeException e) {
                    return;
                }
                String action = str(m, "action").isEmpty() ? str(m, "type") : str(m, "action");
                if (action.equals("init")) {
                    if (m.has("sampleRate")) asr.rate = m.get("sampleRate").getAsInt();
                    send(c, obj("action", "init_ack", "success", true, "sessionId", asr.sessionId));
                } else if (action.equals("end")) {
                    if (asr.bytes > (long) asr.sent * asr.rate * 2) result(c, asr, false);
                    send(c, asr.mode.equals("sound") ? obj("text", "", "type", "fixed", "end", true) : obj("action", "end_ack", "sessionId", asr.sessionId));
                }
            }
        });
        ch.resumeReceives();
    }

    /** Sends the next transcript line in the stream's format. */
    private void result(WebSocketChannel c, Asr asr, boolean end) {
        String line = line(asr.sent++);
        asr.text.append(line);
        send(c, asr.mode.equals("sound") ? obj("text", line, "type", "fixed", "end", end) : obj("text", line, "finalFlag", true, "sessionId", asr.sessionId));
    }

    private String line(int i) {
        JsonArray t = store.seed.getAsJsonObject("speech").getAsJsonArray("transcript");
        return t.get(i % t.size()).getAsString();
    }

    /** Text for an uploaded PCM clip: one transcript line per second of audio (at least one). */
    String transcribe(long bytes, int rate) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i == 0 || i < Math.min(bytes / (rate * 2L), store.seed.getAsJsonObject("speech").getAsJsonArray("transcript").size()); i++) b.append(line(i));
        return b.toString();
    }

    /** Text recognised so far in a realtime session. */
    String sessionText(String sessionId) {
        StringBuilder b = sessions.get(sessionId);
        if (b == null) throw new StandInServer.Fail(StandInServer.REFUSED, "会话不存在");
        return b.toString();
    }

    /** Stores the message and pushes it to the employee's open push sockets. */
    String push(String empId, String title, String content, String link) {
        JsonObject m = obj("msgId", store.id(), "msgReceiverEmpId", empId, "msgTitle", title, "msgContent", content, "msgLink", link,
                "msgTypeName", "推送", "createdAt", Store.now());
        synchronized (store) {
            store.messages.add(m);
        }
        store.devices.forEach((device, emp) -> { if (emp.equals(empId)) deliver(device); });
        return str(m, "msgId");
    }

    /** Sends the device's employee every message this device has not been sent yet: {"title","content","link"}. */
    private void deliver(String device) {
        String empId = store.devices.get(device);
        Set<WebSocketChannel> open = pushChannels.getOrDefault(device, Set.of());
        if (empId == null || open.isEmpty()) return;
        Set<String> sent = delivered.computeIfAbsent(device, k -> ConcurrentHashMap.newKeySet());
        List<JsonObject> mine = new ArrayList<>();
        synchronized (store) {
            for (JsonObject m : store.messages) if (str(m, "msgReceiverEmpId").equals(empId) && !sent.contains(str(m, "msgId"))) mine.add(m);
        }
        for (JsonObject m : mine) {
            sent.add(str(m, "msgId"));
            open.forEach(c -> send(c, obj("title", str(m, "msgTitle"), "content", str(m, "msgContent"), "link", str(m, "msgLink"))));
        }
    }

    private static JsonObject obj(Object... kv) { return AuthRoutes.obj(kv); }

    private static void send(WebSocketChannel c, JsonObject o) { WebSockets.sendText(o.toString(), c, null); }
}
