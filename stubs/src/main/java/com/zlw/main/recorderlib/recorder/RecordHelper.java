// Stand-in for ZlwAudioRecorder's RecordHelper: records the microphone with AudioRecord (16-bit mono)
// into the given path as PCM, or as WAV (also for .mp3: no MP3 encoder here). State 1 idle, 2
// recording, 3 paused.
package com.zlw.main.recorderlib.recorder;

import android.annotation.SuppressLint;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import com.zlw.main.recorderlib.recorder.listener.RecordDataListener;
import com.zlw.main.recorderlib.recorder.listener.RecordResultListener;
import com.zlw.main.recorderlib.recorder.listener.RecordSoundSizeListener;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class RecordHelper {
  private static final RecordHelper INSTANCE = new RecordHelper();
  private final Handler main = new Handler(Looper.getMainLooper());
  private volatile int state = 1;
  private RecordDataListener dataListener;
  private RecordSoundSizeListener soundSizeListener;
  private RecordResultListener resultListener;
  private Thread thread;

  public static RecordHelper getInstance() { return INSTANCE; }

  /**
   * Returns a plain int (1, 2 or 3) in this stub, whereas the library's RecordHelper reports its
   * state as its RecordState enum.
   */
  public int getState() { return state; }
  public RecordDataListener getDataListener() { return dataListener; }
  public void setDataListener(RecordDataListener l) { dataListener = l; }
  public RecordSoundSizeListener getSoundSizeListener() { return soundSizeListener; }
  public void setSoundSizeListener(RecordSoundSizeListener l) { soundSizeListener = l; }
  public RecordResultListener getResultListener() { return resultListener; }
  public void setResultListener(RecordResultListener l) { resultListener = l; }

  @SuppressLint("MissingPermission")
  synchronized void start(String path, RecordConfig config) {
    if (state != 1) return;
    state = 2;
    int rate = config.sampleRate;
    boolean wav = config.format != 3;
    thread = new Thread(() -> {
      ByteArrayOutputStream pcm = new ByteArrayOutputStream();
      AudioRecord record = null;
      try {
        int size = Math.max(AudioRecord.getMinBufferSize(rate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT), 1280);
        record = new AudioRecord(MediaRecorder.AudioSource.MIC, rate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size);
        record.startRecording();
        byte[] buffer = new byte[size];
        long begun = System.currentTimeMillis(), bytes = 0;
        while (state != 1) {
          if (state == 3) { Thread.sleep(20); continue; }
          int n = record.read(buffer, 0, buffer.length);
          if (n <= 0) { Thread.sleep(20); continue; }
          // the microphone gives its samples at the sample rate: a read that came sooner waits for them
          bytes += n;
          long due = begun + bytes * 1000 / (rate * 2L) - System.currentTimeMillis();
          if (due > 0) Thread.sleep(due);
          byte[] chunk = java.util.Arrays.copyOf(buffer, n);
          pcm.write(chunk);
          RecordDataListener d = dataListener;
          if (d != null) d.onData(chunk);
          RecordSoundSizeListener s = soundSizeListener;
          if (s != null) s.onSoundSize(volume(chunk));
        }
      } catch (Exception ignored) {
      } finally {
        if (record != null) { try { record.stop(); } catch (Exception ignored) { } record.release(); }
      }
      File out = write(path, pcm.toByteArray(), wav, rate);
      main.post(() -> { RecordResultListener r = resultListener; if (r != null) r.onResult(out); });
    });
    thread.start();
  }

  void stop() { state = 1; }

  void pause() { if (state == 2) state = 3; }

  void resume() { if (state == 3) state = 2; }

  private static int volume(byte[] chunk) {
    ByteBuffer b = ByteBuffer.wrap(chunk).order(ByteOrder.LITTLE_ENDIAN);
    double sum = 0;
    int n = chunk.length / 2;
    for (int i = 0; i < n; i++) { short v = b.getShort(); sum += v * v; }
    double rms = n == 0 ? 0 : Math.sqrt(sum / n);
    return (int) Math.max(0, Math.min(100, rms <= 1 ? 0 : 20 * Math.log10(rms)));
  }

  private static File write(String path, byte[] pcm, boolean wav, int rate) {
    if (path == null) return null;
    File file = new File(path);
    try (FileOutputStream out = new FileOutputStream(file)) {
      if (wav) {
        ByteBuffer h = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        h.put("RIFF".getBytes()).putInt(36 + pcm.length).put("WAVE".getBytes()).put("fmt ".getBytes())
            .putInt(16).putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate * 2)
            .putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(pcm.length);
        out.write(h.array());
      }
      out.write(pcm);
      return file;
    } catch (IOException e) {
      return null;
    }
  }
}
