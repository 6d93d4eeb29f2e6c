// Stand-in for the DUI (AISpeech) SDK's AIError: an error text.
package com.aispeech;

public class AIError {
  private final String error;
  public AIError(String error) { this.error = error; }
  public String getError() { return error; }
}
