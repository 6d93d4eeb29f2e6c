// Stand-in for the DUI (AISpeech) SDK's real-time long speech engine: a cloud ASR engine and its adapter.
package com.aispeech.engine;

import com.aispeech.adapter.RealTimeAdapter;

public class RealTimeEngine {
  public AsrEngine asrEngine;
  public RealTimeAdapter adapter;
}
