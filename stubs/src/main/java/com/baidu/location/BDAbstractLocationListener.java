// Stand-in for Baidu's location listener base class (Baidu location SDK).
package com.baidu.location;

public abstract class BDAbstractLocationListener {
  public abstract void onReceiveLocation(BDLocation location);
  public void onConnectHotSpotMessage(String s, int i) {}
  public void onLocDiagnosticMessage(int locType, int diagnosticType, String diagnosticMessage) {}
  public void onReceiveLocString(String s) {}
  public void onReceiveVdrLocation(BDLocation location) {}
}
