// Stand-in for ZlwAudioRecorder's RecordService: takes action_type 1 start (extra path), 2 stop,
// 3 resume, 4 pause and drives RecordHelper; c is the shared config.
package com.zlw.main.recorderlib.recorder;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class RecordService extends Service {
  public static final RecordConfig c = new RecordConfig();

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    if (intent != null) {
      RecordHelper helper = RecordHelper.getInstance();
      switch (intent.getIntExtra("action_type", 0)) {
        case 1: helper.start(intent.getStringExtra("path"), c); break;
        case 2: helper.stop(); break;
        case 3: helper.resume(); break;
        case 4: helper.pause(); break;
        default: break;
      }
    }
    return START_NOT_STICKY;
  }

  @Override
  public IBinder onBind(Intent intent) { return null; }
}
