// Stand-in for Baidu's location result (Baidu location SDK): the members LocationHelper reads.
package com.baidu.location;

public class BDLocation {
  public static final int TypeNone = 0;
  public static final int TypeGpsLocation = 61;
  public static final int TypeNetWorkLocation = 161;
  public static final int TypeServerError = 167;

  private int locType = TypeNone;
  private double latitude;
  private double longitude;
  private String coorType;
  private String addrStr;
  private String locTypeDescription = "no location";

  public int getLocType() { return locType; }
  public void setLocType(int locType) { this.locType = locType; }
  public double getLatitude() { return latitude; }
  public void setLatitude(double latitude) { this.latitude = latitude; }
  public double getLongitude() { return longitude; }
  public void setLongitude(double longitude) { this.longitude = longitude; }
  public String getCoorType() { return coorType; }
  public void setCoorType(String coorType) { this.coorType = coorType; }
  public String getAddrStr() { return addrStr; }
  public void setAddrStr(String addrStr) { this.addrStr = addrStr; }
  public String getLocTypeDescription() { return locTypeDescription; }
  public void setLocTypeDescription(String d) { this.locTypeDescription = d; }
}
