// Stand-in for CameraX's ImageCapture (androidx.camera:camera-core, not served here): there is no camera
// device here, so a capture ends in onError as CameraX's does when no camera is bound.
package androidx.camera.core;

import java.util.concurrent.Executor;

public final class ImageCapture extends UseCase {
  public static final int CAPTURE_MODE_MAXIMIZE_QUALITY = 0;
  public static final int CAPTURE_MODE_MINIMIZE_LATENCY = 1;
  public static final int ERROR_INVALID_CAMERA = 4;

  public abstract static class OnImageCapturedCallback {
    public void onCaptureSuccess(ImageProxy image) { image.close(); }

    public void onError(ImageCaptureException exception) {}
  }

  private final int captureMode;
  private final int targetRotation;

  private ImageCapture(int captureMode, int targetRotation) {
    this.captureMode = captureMode;
    this.targetRotation = targetRotation;
  }

  /**
   * Always ends in onError on the executor, even after binding; CameraX captures a frame when
   * bound to a working camera.
   */
  public void takePicture(Executor executor, OnImageCapturedCallback callback) {
    executor.execute(() -> callback.onError(
        new ImageCaptureException(ERROR_INVALID_CAMERA, "Not bound to a valid Camera [" + this + "]", null)));
  }

  public static final class Builder {
    private int captureMode = CAPTURE_MODE_MINIMIZE_LATENCY;
    private int targetRotation;

    public Builder setCaptureMode(int captureMode) { this.captureMode = captureMode; return this; }

    public Builder setTargetRotation(int rotation) { this.targetRotation = rotation; return this; }

    public ImageCapture build() { return new ImageCapture(captureMode, targetRotation); }
  }
}
