// Stand-in for CameraX's ImageProxy: a camera frame (format, size, planes, rotation, the android.media.Image).
package androidx.camera.core;

import java.nio.ByteBuffer;

public interface ImageProxy extends AutoCloseable {
  interface PlaneProxy {
    ByteBuffer getBuffer();
  }

  int getFormat();
  int getWidth();
  int getHeight();
  PlaneProxy[] getPlanes();
  ImageInfo getImageInfo();
  android.media.Image getImage();
  @Override void close();
}
