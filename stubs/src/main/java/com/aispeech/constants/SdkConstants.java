// Stand-in for the DUI (AISpeech) SDK's default log settings.
package com.aispeech.constants;

public class SdkConstants {
  public static final int DEFAULT_LOG_MAX_SIZE = 1024;
  public static final int DEFAULT_LOG_MODE = 0;
}
