// Stand-in for ZlwAudioRecorder's data listener: PCM chunks while recording.
package com.zlw.main.recorderlib.recorder.listener;

public interface RecordDataListener {
  void onData(byte[] data);
}
