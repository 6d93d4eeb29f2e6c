// Stand-in for the DUI (AISpeech) SDK's product configuration (ids, keys, auth and log servers).
package com.aispeech.product;

import java.util.HashMap;

public class ProductInfo {
  public static class Product { public String id; }

  public int logMaxSize, logMode, logFileSize, authRetryCount, languageMode;
  public boolean localEnabled, multiDevice, preloadEnabled, localCacheEnabled, timeoutEnabled;
  public String savePath, logUrl, authUrl, productId, productKey, productSecret, apiKey;
  public HashMap<String, Object> customParams;
  public final Product product = new Product();

  public boolean isValid() {
    product.id = productId;
    return notEmpty(productId) && notEmpty(productKey) && notEmpty(productSecret) && notEmpty(apiKey);
  }

  private static boolean notEmpty(String s) { return s != null && !s.isEmpty(); }
}
