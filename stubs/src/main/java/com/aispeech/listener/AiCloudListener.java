// Stand-in for the DUI (AISpeech) SDK's cloud ASR listener.
package com.aispeech.listener;

import com.aispeech.AIError;
import com.aispeech.AIResult;

public interface AiCloudListener {
  void onInit(int status);
  void onError(AIError error);
  void onBeginningOfSpeech();
  void onRawDataReceived(byte[] data, int size);
  void onEndOfSpeech();
  void onNotOneShot();
  void onResults(AIResult results);
  void onReadyForSpeech();
  void onResultDataReceived(byte[] data, int size);
  void onRmsChanged(float rms);
}
