// Stand-in for Baidu's LocationClient (Baidu location SDK): each (re)start reports the device's last
// known position from Android's LocationManager (GPS, then network), or TypeNone when there is none.
package com.baidu.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import java.util.ArrayList;
import java.util.List;

public class LocationClient {
  private final Context context;
  private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
  private LocationClientOption locOption = new LocationClientOption();
  private boolean started;

  public LocationClient(Context context) {
    this.context = context.getApplicationContext();
  }

  public static void setAgreePrivacy(boolean agree) {}

  public LocationClientOption getLocOption() { return locOption; }
  public void setLocOption(LocationClientOption option) { locOption = option; }

  public void registerLocationListener(BDAbstractLocationListener listener) {
    if (listener != null) listeners.add(listener);
  }

  public void unRegisterLocationListener(BDAbstractLocationListener listener) {
    listeners.remove(listener);
  }

  public void start() {
    started = true;
    new Handler(Looper.getMainLooper()).post(this::report);
  }

  public void restart() { start(); }

  public void stop() { started = false; }

  public boolean isStarted() { return started; }

  @SuppressLint("MissingPermission")
  private void report() {
    if (!started) return;
    BDLocation result = new BDLocation();
    // Only the type label comes from the options: latitude and longitude are Android's WGS84
    // values, unconverted, unlike Baidu's SDK, which returns coordinates in the requested type;
    // isNeedAddress is ignored here, so no address is ever filled in.
    result.setCoorType(locOption.coorType);
    LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    try {
      Location gps = manager == null ? null : manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
      Location net = manager == null ? null : manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
      Location l = gps != null ? gps : net;
      if (l != null) {
        result.setLocType(gps != null ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation);
        result.setLatitude(l.getLatitude());
        result.setLongitude(l.getLongitude());
        result.setLocTypeDescription("ok");
      }
    } catch (SecurityException e) {
      result.setLocTypeDescription("no location permission");
    }
    for (BDAbstractLocationListener listener : new ArrayList<>(listeners)) listener.onReceiveLocation(result);
  }
}
