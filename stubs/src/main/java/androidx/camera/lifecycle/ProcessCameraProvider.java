// Stand-in for CameraX's ProcessCameraProvider (androidx.camera:camera-lifecycle; no camera here). The stand-in
// camera's lens sees `scene` (a bitmap, null = nothing): while use cases are bound, an ImageAnalysis gets it as a
// JPEG frame every 100 ms and ImageCapture takes it as the picture. Front (0) and back (1) cameras, no flash unit.
package androidx.camera.lifecycle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import androidx.camera.core.Camera;
import androidx.camera.core.CameraControl;
import androidx.camera.core.CameraInfo;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageInfo;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.UseCase;
import androidx.lifecycle.LifecycleOwner;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class ProcessCameraProvider {
  /** What the stand-in camera's lens sees. */
  public static volatile Bitmap scene;

  private static final ProcessCameraProvider INSTANCE = new ProcessCameraProvider();
  private static final ScheduledExecutorService FEED = Executors.newSingleThreadScheduledExecutor(r -> {
    Thread t = new Thread(r, "stand-in-camera");
    t.setDaemon(true);
    return t;
  });

  private final List<UseCase> bound = new ArrayList<>();
  private ScheduledFuture<?> feeding;

  /** The provider, already available: a future whose listeners run at once on their executor. */
  public static class ProviderFuture extends CompletableFuture<ProcessCameraProvider> {
    public void addListener(Runnable listener, Executor executor) { executor.execute(listener); }
  }

  public static ProviderFuture getInstance(Context context) {
    ProviderFuture f = new ProviderFuture();
    f.complete(INSTANCE);
    return f;
  }

  public List<CameraInfo> getAvailableCameraInfos() {
    return Arrays.asList(info(CameraSelector.DEFAULT_FRONT_CAMERA), info(CameraSelector.DEFAULT_BACK_CAMERA));
  }

  public synchronized Camera bindToLifecycle(LifecycleOwner owner, CameraSelector selector, UseCase... useCases) {
    for (UseCase u : useCases) {
      if (u == null || bound.contains(u)) continue;
      bound.add(u);
      if (u instanceof ImageCapture) ((ImageCapture) u).setBound(true);
    }
    if (feeding == null) feeding = FEED.scheduleWithFixedDelay(this::feed, 0, 100, TimeUnit.MILLISECONDS);
    CameraInfo info = info(selector);
    CameraControl control = torch -> CompletableFuture.completedFuture(null);
    return new Camera() {
      @Override public CameraInfo getCameraInfo() { return info; }
      @Override public CameraControl getCameraControl() { return control; }
    };
  }

  public synchronized void unbindAll() {
    for (UseCase u : bound) if (u instanceof ImageCapture) ((ImageCapture) u).setBound(false);
    bound.clear();
    if (feeding != null) { feeding.cancel(false); feeding = null; }
  }

  private void feed() {
    List<UseCase> now;
    synchronized (this) { now = new ArrayList<>(bound); }
    for (UseCase u : now) {
      if (!(u instanceof ImageAnalysis)) continue;
      ImageProxy f = frame();
      if (f != null) ((ImageAnalysis) u).deliver(f);
    }
  }

  /** The lens's current image as a JPEG frame, or null when it sees nothing. */
  public static ImageProxy frame() {
    Bitmap b = scene;
    if (b == null) return null;
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    b.compress(Bitmap.CompressFormat.JPEG, 95, out);
    ByteBuffer data = ByteBuffer.wrap(out.toByteArray());
    int w = b.getWidth(), h = b.getHeight();
    ImageProxy.PlaneProxy plane = () -> data;
    ImageInfo imageInfo = () -> 0;
    long time = System.nanoTime();
    android.media.Image.Plane mediaPlane = new android.media.Image.Plane() {
      @Override public int getRowStride() { return 0; }
      @Override public int getPixelStride() { return 0; }
      @Override public ByteBuffer getBuffer() { return data; }
    };
    android.media.Image image = new android.media.Image() {
      @Override public int getFormat() { return ImageFormat.JPEG; }
      @Override public int getWidth() { return w; }
      @Override public int getHeight() { return h; }
      @Override public long getTimestamp() { return time; }
      @Override public int getTransform() { return 0; }
      @Override public int getScalingMode() { return 0; }
      @Override public Plane[] getPlanes() { return new Plane[] { mediaPlane }; }
      @Override public void close() { }
    };
    return new ImageProxy() {
      @Override public int getFormat() { return ImageFormat.JPEG; }
      @Override public int getWidth() { return w; }
      @Override public int getHeight() { return h; }
      @Override public PlaneProxy[] getPlanes() { return new PlaneProxy[] { plane }; }
      @Override public ImageInfo getImageInfo() { return imageInfo; }
      @Override public android.media.Image getImage() { return image; }
      @Override public void close() { }
    };
  }

  private static CameraInfo info(CameraSelector selector) {
    return new CameraInfo() {
      @Override public int getLensFacing() { return selector.getLensFacing(); }
      @Override public CameraSelector getCameraSelector() { return selector; }
      @Override public boolean hasFlashUnit() { return false; }
    };
  }
}
