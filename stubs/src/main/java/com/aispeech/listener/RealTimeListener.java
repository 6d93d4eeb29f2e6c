// Stand-in for the DUI (AISpeech) SDK's real-time long speech listener.
package com.aispeech.listener;

import com.aispeech.AIError;
import com.aispeech.AIResult;

public interface RealTimeListener {
  void onInit(int status);
  void onResults(AIResult results);
  void onError(AIError error);
  void onRawDataReceived(byte[] data, int size);
  void onResultDataReceived(byte[] data, int size);
  void onReadyForSpeech();
}
