// Stand-in for Baidu's location options (Baidu location SDK): the options LocationHelper sets.
package com.baidu.location;

public class LocationClientOption {
  public enum LocationMode { Hight_Accuracy, Battery_Saving, Device_Sensors }

  public String coorType = "gcj02";
  public boolean isNeedAddress;
  public boolean enableSimulateGps;
  public boolean openGnss;
  public LocationMode locationMode = LocationMode.Hight_Accuracy;
  private boolean needNewVersionRgc;

  public String getCoorType() { return coorType; }
  public void setCoorType(String coorType) { this.coorType = coorType; }
  /**
   * Only stored here; Baidu's SDK uses it to request newest-version address info.
   */
  public void setNeedNewVersionRgc(boolean b) { needNewVersionRgc = b; }
  public LocationMode getLocationMode() { return locationMode; }
  public void setLocationMode(LocationMode mode) { locationMode = mode; }
}
