// Stand-in for the DUI (AISpeech) SDK's audio type to ordinal lookup.
package com.aispeech.util;

public class ModeUtil {
  public static int ordinal(int audioType) { return audioType; }
}
