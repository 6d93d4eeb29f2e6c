// Stand-in for the APNG library's asset loader (com.github.penfeizhou.android.animation, not served here).
package com.github.penfeizhou.animation.loader;

import android.content.Context;
import java.io.IOException;
import java.io.InputStream;

public class AssetStreamLoader {
  private final Context context;
  private final String assetName;

  public AssetStreamLoader(Context context, String assetName) {
    this.context = context;
    this.assetName = assetName;
  }

  public InputStream getInputStream() throws IOException {
    return context.getAssets().open(assetName);
  }
}
