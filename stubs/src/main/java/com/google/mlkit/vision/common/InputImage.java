// Stand-in for ML Kit's InputImage (com.google.mlkit:vision-common, not served here): a bitmap or a camera
// frame with its rotation.
package com.google.mlkit.vision.common;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.Image;
import java.nio.ByteBuffer;

public final class InputImage {
  private final Bitmap bitmap;
  private final Image mediaImage;
  private final int rotationDegrees;

  private InputImage(Bitmap bitmap, Image mediaImage, int rotationDegrees) {
    this.bitmap = bitmap;
    this.mediaImage = mediaImage;
    this.rotationDegrees = rotationDegrees;
  }

  public static InputImage fromBitmap(Bitmap bitmap, int rotationDegrees) {
    return new InputImage(bitmap, null, rotationDegrees);
  }

  public static InputImage fromMediaImage(Image image, int rotationDegrees) {
    return new InputImage(null, image, rotationDegrees);
  }

  /** The upright picture (a camera frame as its luminance), as the face detector reads it. */
  public Bitmap getUprightBitmap() {
    Bitmap b = bitmap;
    if (b == null) {
      int w = mediaImage.getWidth(), h = mediaImage.getHeight();
      Image.Plane y = mediaImage.getPlanes()[0];
      ByteBuffer buf = y.getBuffer();
      int[] px = new int[w * h];
      for (int r = 0; r < h; r++) {
        for (int c = 0; c < w; c++) {
          int v = buf.get(r * y.getRowStride() + c * y.getPixelStride()) & 0xff;
          px[r * w + c] = Color.rgb(v, v, v);
        }
      }
      b = Bitmap.createBitmap(px, w, h, Bitmap.Config.ARGB_8888);
    }
    if (rotationDegrees == 0) return b;
    Matrix m = new Matrix();
    m.postRotate(rotationDegrees);
    return Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), m, true);
  }
}
