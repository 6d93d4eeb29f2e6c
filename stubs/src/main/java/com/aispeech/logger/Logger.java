// Stand-in for the DUI (AISpeech) SDK's logger: writes to Android's log.
package com.aispeech.logger;

public class Logger {
  public static void log(String tag, String message) { android.util.Log.d(tag, message); }
}
