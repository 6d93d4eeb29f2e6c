// Stand-in for CameraX's Camera: what bindToLifecycle returns.
package androidx.camera.core;

public interface Camera {
  CameraInfo getCameraInfo();
  CameraControl getCameraControl();
}
