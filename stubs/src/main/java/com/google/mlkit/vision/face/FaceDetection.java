// Stand-in for ML Kit's FaceDetection: makes detectors; `seen` is what the stand-in engine finds in any image.
package com.google.mlkit.vision.face;

import java.util.Collections;
import java.util.List;

public class FaceDetection {
  public static volatile List<Face> seen = Collections.emptyList();

  public static FaceDetector getClient(FaceDetectorOptions options) { return new FaceDetector(options); }
}
