// Stand-in for CameraX's CameraControl: the torch.
package androidx.camera.core;

import java.util.concurrent.Future;

public interface CameraControl {
  Future<Void> enableTorch(boolean torch);
}
