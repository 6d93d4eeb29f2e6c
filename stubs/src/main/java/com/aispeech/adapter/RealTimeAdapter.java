// Stand-in for the DUI (AISpeech) SDK's adapter that hands cloud ASR callbacks on to a real-time listener.
package com.aispeech.adapter;

import com.aispeech.AIError;
import com.aispeech.AIResult;
import com.aispeech.listener.AiCloudListener;
import com.aispeech.listener.RealTimeListener;

public class RealTimeAdapter implements AiCloudListener {
  public RealTimeListener listener;
  public RealTimeAdapter(int kind, char flag) { }
  @Override public void onInit(int status) { if (listener != null) listener.onInit(status); }
  @Override public void onError(AIError error) { if (listener != null) listener.onError(error); }
  @Override public void onBeginningOfSpeech() { }
  @Override public void onRawDataReceived(byte[] data, int size) { if (listener != null) listener.onRawDataReceived(data, size); }
  @Override public void onEndOfSpeech() { }
  @Override public void onNotOneShot() { }
  @Override public void onResults(AIResult results) { if (listener != null) listener.onResults(results); }
  @Override public void onReadyForSpeech() { if (listener != null) listener.onReadyForSpeech(); }
  @Override public void onResultDataReceived(byte[] data, int size) { if (listener != null) listener.onResultDataReceived(data, size); }
  @Override public void onRmsChanged(float rms) { }
}
