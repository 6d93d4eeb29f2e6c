// Stand-in for ZlwAudioRecorder's RecordManager (not served on Maven Central): holds the app context the recorder uses.
package com.zlw.main.recorderlib;

import android.app.Application;

public final class RecordManager {
  private static final RecordManager INSTANCE = new RecordManager();
  private Application context;

  public static RecordManager getInstance() { return INSTANCE; }
  public Application getContext() { return context; }
  public void setContext(Application context) { this.context = context; }
}
