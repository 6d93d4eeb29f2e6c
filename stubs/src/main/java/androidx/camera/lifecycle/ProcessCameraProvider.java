// Stand-in for CameraX's ProcessCameraProvider (androidx.camera:camera-lifecycle, not served here): binds use
// cases to a lifecycle; there is no camera device here, so no frame ever reaches them.
package androidx.camera.lifecycle;

import android.content.Context;
import androidx.camera.core.Camera;
import androidx.camera.core.CameraControl;
import androidx.camera.core.CameraInfo;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.UseCase;
import androidx.lifecycle.LifecycleOwner;
import com.google.common.util.concurrent.ListenableFuture;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

public final class ProcessCameraProvider {
  private static final ProcessCameraProvider INSTANCE = new ProcessCameraProvider();
  private final List<UseCase> bound = new ArrayList<>();

  public static ListenableFuture<ProcessCameraProvider> getInstance(Context context) {
    return new ListenableFuture<ProcessCameraProvider>() {
      @Override public void addListener(Runnable listener, Executor executor) { executor.execute(listener); }
      @Override public boolean cancel(boolean mayInterruptIfRunning) { return false; }
      @Override public boolean isCancelled() { return false; }
      @Override public boolean isDone() { return true; }
      @Override public ProcessCameraProvider get() { return INSTANCE; }
      @Override public ProcessCameraProvider get(long timeout, TimeUnit unit) { return INSTANCE; }
    };
  }

  public List<CameraInfo> getAvailableCameraInfos() {
    return Arrays.asList(info(CameraSelector.DEFAULT_FRONT_CAMERA), info(CameraSelector.DEFAULT_BACK_CAMERA));
  }

  /**
   * Ignores the owner and starts no camera; CameraX opens the camera while the lifecycle is
   * started and rejects a selector that matches none.
   */
  public synchronized Camera bindToLifecycle(LifecycleOwner owner, CameraSelector selector, UseCase... useCases) {
    bound.addAll(Arrays.asList(useCases));
    CameraInfo info = info(selector);
    // The torch future succeeds despite no flash unit; CameraX fails it on such a camera.
    CameraControl control = torch -> CompletableFuture.completedFuture(null);
    return new Camera() {
      @Override public CameraInfo getCameraInfo() { return info; }
      @Override public CameraControl getCameraControl() { return control; }
    };
  }

  private static CameraInfo info(CameraSelector selector) {
    return new CameraInfo() {
      @Override public int getLensFacing() { return selector.getLensFacing(); }
      @Override public CameraSelector getCameraSelector() { return selector; }
      @Override public boolean hasFlashUnit() { return false; }
    };
  }

  public synchronized void unbindAll() { bound.clear(); }
}
