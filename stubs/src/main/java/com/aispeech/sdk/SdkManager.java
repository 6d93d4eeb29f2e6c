// Stand-in for the DUI (AISpeech) SDK's holder of the authorised product configuration.
package com.aispeech.sdk;

import com.aispeech.product.ProductInfo;

public class SdkManager {
  private static final SdkManager INSTANCE = new SdkManager();
  private final ProductInfo authConfig = new ProductInfo();
  public static SdkManager getInstance() { return INSTANCE; }
  public ProductInfo getAuthConfig() { return authConfig; }
}
