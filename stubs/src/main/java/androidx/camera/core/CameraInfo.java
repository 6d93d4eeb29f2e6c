// Stand-in for CameraX's CameraInfo: the stand-in cameras have no flash unit.
package androidx.camera.core;

public interface CameraInfo {
  int getLensFacing();
  CameraSelector getCameraSelector();
  boolean hasFlashUnit();
}
