// Stand-in for CameraX's ImageCapture use case: a picture is the stand-in camera's current image (see
// androidx.camera.lifecycle.ProcessCameraProvider.scene) as a JPEG frame; with no image the capture fails.
package androidx.camera.core;

import androidx.camera.lifecycle.ProcessCameraProvider;
import java.util.concurrent.Executor;

public class ImageCapture extends UseCase {
  public static final int CAPTURE_MODE_MINIMIZE_LATENCY = 1;

  public interface OnImageCapturedCallback {
    default void onCaptureSuccess(ImageProxy image) { image.close(); }
    default void onError(ImageCaptureException exception) { }
  }

  final int captureMode;
  final int targetRotation;
  boolean bound;

  ImageCapture(int captureMode, int targetRotation) { this.captureMode = captureMode; this.targetRotation = targetRotation; }

  public void takePicture(Executor executor, OnImageCapturedCallback callback) {
    ImageProxy frame = bound ? ProcessCameraProvider.frame() : null;
    executor.execute(() -> {
      if (frame != null) callback.onCaptureSuccess(frame);
      else callback.onError(new ImageCaptureException(ImageCaptureException.ERROR_CAPTURE_FAILED, "no camera image", null));
    });
  }

  /** Set by the stand-in provider while the use case is bound. */
  public void setBound(boolean bound) { this.bound = bound; }

  public static class Builder {
    private int captureMode, targetRotation;
    public Builder setCaptureMode(int mode) { captureMode = mode; return this; }
    public Builder setTargetRotation(int rotation) { targetRotation = rotation; return this; }
    public ImageCapture build() { return new ImageCapture(captureMode, targetRotation); }
  }
}
