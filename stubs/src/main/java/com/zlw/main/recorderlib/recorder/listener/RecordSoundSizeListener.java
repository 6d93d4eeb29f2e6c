// Stand-in for ZlwAudioRecorder's sound-size listener: volume (0..100) while recording.
package com.zlw.main.recorderlib.recorder.listener;

public interface RecordSoundSizeListener {
  void onSoundSize(int soundSize);
}
