// Stand-in for the DUI (AISpeech) SDK's AIResult: type (0 = JSON text), payload, last-result flag.
package com.aispeech;

public class AIResult {
  private final int resultType;
  private final Object resultObject;
  private final boolean last;
  public AIResult(int resultType, Object resultObject, boolean last) {
    this.resultType = resultType; this.resultObject = resultObject; this.last = last;
  }
  public int getResultType() { return resultType; }
  public Object getResultObject() { return resultObject; }
  public boolean isLast() { return last; }
}
