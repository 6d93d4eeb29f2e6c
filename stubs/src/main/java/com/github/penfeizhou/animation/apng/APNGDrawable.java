// Stand-in for the APNG library's APNGDrawable: shows the image's default (first) frame, which
// BitmapFactory decodes; start/stop only keep the running flag (no frame animation here).
package com.github.penfeizhou.animation.apng;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import com.github.penfeizhou.animation.loader.AssetStreamLoader;
import java.io.InputStream;

public class APNGDrawable extends Drawable implements Animatable {
  private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
  private Bitmap frame;
  private boolean running;

  public APNGDrawable(AssetStreamLoader loader) {
    try (InputStream in = loader.getInputStream()) {
      frame = BitmapFactory.decodeStream(in);
    } catch (Exception e) {
      frame = null;
    }
  }

  @Override public void draw(Canvas canvas) { if (frame != null) canvas.drawBitmap(frame, null, getBounds(), paint); }
  @Override public int getIntrinsicWidth() { return frame == null ? -1 : frame.getWidth(); }
  @Override public int getIntrinsicHeight() { return frame == null ? -1 : frame.getHeight(); }
  @Override public void setAlpha(int alpha) { paint.setAlpha(alpha); }
  @Override public void setColorFilter(ColorFilter colorFilter) { paint.setColorFilter(colorFilter); }
  @Override public int getOpacity() { return PixelFormat.TRANSLUCENT; }
  /**
   * Only sets the flag and redraws the one decoded frame, whereas the library's APNGDrawable plays
   * the image's animation frames once started.
   */
  @Override public void start() { running = true; invalidateSelf(); }
  @Override public void stop() { running = false; }
  @Override public boolean isRunning() { return running; }
}
