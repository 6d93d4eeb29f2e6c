// Stand-in for the DUI (AISpeech) SDK's table of real-time ASR modes (by audio type ordinal).
package com.aispeech.engine;

import java.util.HashMap;
import java.util.Map;

public class AsrModes {
  public static final Map<Integer, Integer> modeMap = new HashMap<>();
  static { modeMap.put(0, 1); modeMap.put(1, 2); modeMap.put(2, 3); }
}
