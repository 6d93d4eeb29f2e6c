// Stand-in for the DUI (AISpeech) SDK's cloud ASR engine options.
package com.aispeech.option;

public class AsrOptions {
  public final int type;
  public boolean checkEnabled = true;
  public String vadResource;
  public AsrOptions(int type) { this.type = type; }
}
