// Stand-in for the Baidu speech SDK's EventManager (engine "asr" or "wp"). No recognition or wake-up
// engine here: asr.start reports asr.ready, asr.stop and asr.cancel report asr.finish, wp.stop reports
// wp.exit; nothing is ever recognised.
package com.baidu.speech;

import java.util.ArrayList;
import java.util.List;

public class EventManager {
  private final String engine;
  private final List<EventListener> listeners = new ArrayList<>();

  EventManager(String engine) { this.engine = engine; }

  public void registerListener(EventListener listener) { if (listener != null) listeners.add(listener); }

  public void unregisterListener(EventListener listener) { listeners.remove(listener); }

  public void send(String name, String params, byte[] data, int offset, int length) {
    String reply = null;
    if ("asr".equals(engine)) {
      if ("asr.start".equals(name)) reply = "asr.ready";
      else if ("asr.stop".equals(name) || "asr.cancel".equals(name)) reply = "asr.finish";
    } else if ("wp.stop".equals(name)) {
      reply = "wp.exit";
    }
    if (reply == null) return;
    for (EventListener l : new ArrayList<>(listeners)) l.onEvent(reply, "{}", null, 0, 0);
  }
}
