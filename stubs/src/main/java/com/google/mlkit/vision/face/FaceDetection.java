// Stand-in for ML Kit's FaceDetection (com.google.mlkit:face-detection, needs Google Play services' native
// detector): finds faces with the platform's android.media.FaceDetector on a background thread.
package com.google.mlkit.vision.face;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import com.google.android.gms.tasks.Tasks;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class FaceDetection {
  private static final int MAX_FACES = 10;
  private static final ExecutorService WORKER = Executors.newSingleThreadExecutor();

  private FaceDetection() {}

  public static FaceDetector getClient(FaceDetectorOptions options) {
    return new FaceDetector() {
      private volatile boolean closed;

      @Override
      public com.google.android.gms.tasks.Task<List<Face>> process(com.google.mlkit.vision.common.InputImage image) {
        return Tasks.call(WORKER, () -> {
          if (closed) throw new IllegalStateException("This detector is already closed!");
          return detect(image.getUprightBitmap(), options.minFaceSize);
        });
      }

      @Override
      public void close() { closed = true; }
    };
  }

  private static List<Face> detect(Bitmap source, float minFaceSize) {
    // the platform detector takes RGB_565 of even width
    int w = source.getWidth() & ~1;
    Bitmap b = Bitmap.createBitmap(source, 0, 0, w, source.getHeight()).copy(Bitmap.Config.RGB_565, false);
    android.media.FaceDetector.Face[] found = new android.media.FaceDetector.Face[MAX_FACES];
    int n = new android.media.FaceDetector(w, b.getHeight(), MAX_FACES).findFaces(b, found);
    List<Face> faces = new ArrayList<>();
    PointF mid = new PointF();
    for (int i = 0; i < n; i++) {
      android.media.FaceDetector.Face f = found[i];
      f.getMidPoint(mid);
      float d = f.eyesDistance();
      // Face width is taken as twice the eye distance and must reach minFaceSize times the image
      // width, standing in for ML Kit's head-to-image width ratio; at width 640 and 0.1, eyes
      // under 32 px apart are dropped.
      if (2 * d < minFaceSize * w) continue;
      Rect box = new Rect((int) (mid.x - d), (int) (mid.y - d), (int) (mid.x + d), (int) (mid.y + 1.5f * d));
      faces.add(new Face(box, f.pose(android.media.FaceDetector.Face.EULER_X),
          f.pose(android.media.FaceDetector.Face.EULER_Y), f.pose(android.media.FaceDetector.Face.EULER_Z)));
    }
    return faces;
  }
}
