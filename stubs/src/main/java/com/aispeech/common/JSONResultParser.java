// Stand-in for the DUI (AISpeech) SDK's JSONResultParser: the "text" field of a recognition result.
package com.aispeech.common;

import org.json.JSONObject;

public class JSONResultParser {
  private final String text;
  public JSONResultParser(String json) {
    String t;
    try { t = new JSONObject(json).optString("text"); } catch (Exception e) { t = ""; }
    text = t;
  }
  public String getText() { return text; }
}
