// Stand-in for CameraX's ImageProxy (androidx.camera:camera-core, not served here): a camera frame.
package androidx.camera.core;

import android.media.Image;
import java.nio.ByteBuffer;

public interface ImageProxy extends AutoCloseable {
  interface PlaneProxy {
    ByteBuffer getBuffer();
  }

  @Override
  void close();

  int getFormat();

  int getWidth();

  int getHeight();

  PlaneProxy[] getPlanes();

  ImageInfo getImageInfo();

  Image getImage();
}
