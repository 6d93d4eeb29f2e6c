// Stand-in for CameraX's Camera (androidx.camera:camera-core, not served here): what binding returns.
package androidx.camera.core;

public interface Camera {
  CameraInfo getCameraInfo();

  CameraControl getCameraControl();
}
