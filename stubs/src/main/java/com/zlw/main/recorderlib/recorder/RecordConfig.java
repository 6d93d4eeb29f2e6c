// Stand-in for ZlwAudioRecorder's record config: output folder and format (1 mp3, 2 wav, 3 pcm), 16 kHz mono.
package com.zlw.main.recorderlib.recorder;

public class RecordConfig {
  public String recordDir = "";
  public int format = 2;
  public int sampleRate = 16000;

  public String getRecordDir() { return recordDir; }
  public void setRecordDir(String recordDir) { this.recordDir = recordDir; }
  public int getFormat() { return format; }
  public void setFormat(int format) { this.format = format; }
}
