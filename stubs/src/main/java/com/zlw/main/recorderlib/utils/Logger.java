// Stand-in for ZlwAudioRecorder's logger: android.util.Log when debug is on.
package com.zlw.main.recorderlib.utils;

import android.util.Log;

public final class Logger {
  public static boolean debug;

  public static void info(String tag, String msg) { if (debug) Log.i(tag, msg); }
  public static void error(String tag, String msg) { Log.e(tag, msg); }
  public static void errorFormat(String format, Object... args) { Log.e("Recorder", String.format(format, args)); }
  public static void trace(int level, String msg) { if (debug) Log.println(Log.VERBOSE, "Recorder", level + " " + msg); }
}
