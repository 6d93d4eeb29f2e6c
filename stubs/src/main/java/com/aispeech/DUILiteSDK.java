// Stand-in for the DUI (AISpeech) SDK's entry point. The SDK's licence is checked by the DUI auth server,
// which can't be reached here: init always reports the auth error, so no engine is ever created.
package com.aispeech;

import android.content.Context;
import com.aispeech.product.ProductInfo;

public class DUILiteSDK {
  public interface InitListener {
    void success();
    void error(String error, String message);
  }


  public static void setLocalSavedEnabled(boolean enabled) { }

  public static void setDebugMode(int mode) { }

  public static void init(Context context, ProductInfo config, InitListener listener) {
    listener.error("070601", "auth failed: no DUI auth server (" + config.authUrl + ") here");
  }
}
