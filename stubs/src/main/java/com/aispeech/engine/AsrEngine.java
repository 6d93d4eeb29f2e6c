// Stand-in for the DUI (AISpeech) SDK's cloud ASR engine. No DUI cloud here: a start reports an error and
// nothing is recognised.
package com.aispeech.engine;

import com.aispeech.AIError;
import com.aispeech.listener.AiCloudListener;
import com.aispeech.option.AsrOptions;
import com.aispeech.request.AsrParams;

public class AsrEngine {
  public static class Task {
    public boolean externalAudio;
  }

  public static class Core {
    public Task currentTask;
    public void sendMessage(int what, Object data) { currentTask = null; }
    public void cancel(Task task) { currentTask = null; }
  }

  public static class Settings {
    public boolean hasStartParams;
    public String startParams;
  }

  public Core core;
  public final Settings settings = new Settings();
  private AiCloudListener listener;

  public static AsrEngine create() { return new AsrEngine(); }

  public void initialize(AsrOptions options, AiCloudListener listener) {
    this.listener = listener;
    core = new Core();
    listener.onInit(0);
  }

  public void start(AsrParams params) {
    if (listener == null) return;
    core.currentTask = new Task();
    listener.onError(new AIError("no DUI cloud here"));
  }

  public void destroy() {
    core = null;
    listener = null;
  }

}
