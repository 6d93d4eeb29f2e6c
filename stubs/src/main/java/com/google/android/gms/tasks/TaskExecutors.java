// Stand-in for Play services' TaskExecutors: the main thread.
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;
import java.util.concurrent.Executor;

public final class TaskExecutors {
  public static final Executor MAIN_THREAD = new Executor() {
    private final Handler handler = new Handler(Looper.getMainLooper());
    @Override public void execute(Runnable r) { handler.post(r); }
  };
}
