// Stand-in for ZlwAudioRecorder's result listener: the finished file (null when none was written).
package com.zlw.main.recorderlib.recorder.listener;

import java.io.File;

public interface RecordResultListener {
  void onResult(File result);
}
