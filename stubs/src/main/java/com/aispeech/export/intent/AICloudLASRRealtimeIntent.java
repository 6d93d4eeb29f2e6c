// Stand-in for the DUI (AISpeech) SDK's AICloudLASRRealtimeIntent: the start options of real-time long speech recognition.
package com.aispeech.export.intent;

import org.json.JSONException;
import org.json.JSONObject;

public class AICloudLASRRealtimeIntent {
  public boolean useTProcess;
  public Object server;
  public int audioType;

  /** The "audio" part of the start parameters (PCM, 16 kHz, 16 bit, mono). */
  public JSONObject audioJson() {
    JSONObject audio = new JSONObject();
    try {
      audio.put("audioType", audioType == 1 ? "wav" : "pcm").put("sampleRate", 16000).put("sampleBytes", 2).put("channel", 1);
    } catch (JSONException ignored) { }
    return audio;
  }

  /** The "asrPlus" part of the start parameters (no speaker identification). */
  public static JSONObject asrPlusJson() { return new JSONObject(); }
}
