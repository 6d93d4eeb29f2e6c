// Stand-in for the DUI (AISpeech) SDK's cloud ASR start parameters.
package com.aispeech.request;

public class AsrParams {
  public String serverUrl;
  public int audioSource;
  public int audioType;
  public Object customData;
  public int mode;
  public String resourceType;
  public boolean punctuationEnabled;
  public boolean rawJsonEnabled;
  public boolean timeoutEnabled;
}
