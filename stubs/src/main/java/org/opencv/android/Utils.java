// Stand-in for OpenCV Android SDK's org.opencv.android.Utils (not in OpenCV's Java build): Bitmap <-> Mat
// through the bitmap's pixels (RGBA, 8 bits a channel).
package org.opencv.android;

import android.graphics.Bitmap;
import android.graphics.Color;
import org.opencv.core.CvType;
import org.opencv.core.Mat;

public class Utils {
  /** The bitmap as a CV_8UC4 RGBA Mat of its size. */
  public static void bitmapToMat(Bitmap bmp, Mat mat) {
    int w = bmp.getWidth(), h = bmp.getHeight();
    int[] px = new int[w * h];
    bmp.getPixels(px, 0, w, 0, 0, w, h);
    byte[] data = new byte[w * h * 4];
    for (int i = 0; i < px.length; i++) {
      data[4 * i] = (byte) Color.red(px[i]);
      data[4 * i + 1] = (byte) Color.green(px[i]);
      data[4 * i + 2] = (byte) Color.blue(px[i]);
      data[4 * i + 3] = (byte) Color.alpha(px[i]);
    }
    mat.create(h, w, CvType.CV_8UC4);
    mat.put(0, 0, data);
  }

  /** A CV_8UC1 (gray), CV_8UC3 (RGB) or CV_8UC4 (RGBA) Mat into a bitmap of the same size. */
  public static void matToBitmap(Mat mat, Bitmap bmp) {
    int w = mat.cols(), h = mat.rows(), ch = mat.channels();
    if (w != bmp.getWidth() || h != bmp.getHeight()) throw new IllegalArgumentException("Mat and Bitmap sizes differ");
    byte[] data = new byte[w * h * ch];
    mat.get(0, 0, data);
    int[] px = new int[w * h];
    for (int i = 0; i < px.length; i++) {
      int r = data[ch * i] & 0xff;
      int g = ch == 1 ? r : data[ch * i + 1] & 0xff;
      int b = ch == 1 ? r : data[ch * i + 2] & 0xff;
      int a = ch == 4 ? data[ch * i + 3] & 0xff : 255;
      px[i] = Color.argb(a, r, g, b);
    }
    bmp.setPixels(px, 0, w, 0, 0, w, h);
  }
}
