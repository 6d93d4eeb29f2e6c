// Stand-in for ML Kit's FaceDetector: no face model here; every image yields the faces set in FaceDetection.seen
// (none by default), keeping those at least minFaceSize of the image width; a closed detector fails.
package com.google.mlkit.vision.face;

import com.google.android.gms.tasks.Task;
import com.google.mlkit.vision.common.InputImage;
import java.util.ArrayList;
import java.util.List;

public class FaceDetector implements AutoCloseable {
  private final FaceDetectorOptions options;
  private boolean closed;

  FaceDetector(FaceDetectorOptions options) { this.options = options; }

  public Task<List<Face>> process(InputImage image) {
    if (closed) return Task.forException(new IllegalStateException("This detector is already closed!"));
    List<Face> found = new ArrayList<>();
    for (Face f : FaceDetection.seen) {
      if (f.getBoundingBox().width() >= options.minFaceSize * image.getWidth()) found.add(f);
    }
    return Task.forResult(found);
  }

  @Override public void close() { closed = true; }
}
