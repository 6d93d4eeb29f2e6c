// Stand-in for ML Kit's FaceDetectorOptions (landmark, contour, classification and performance modes, min face size).
package com.google.mlkit.vision.face;

public class FaceDetectorOptions {
  public final int landmarkMode, contourMode, classificationMode, performanceMode;
  public final float minFaceSize;

  FaceDetectorOptions(int landmark, int contour, int classification, int performance, float minFaceSize) {
    landmarkMode = landmark; contourMode = contour; classificationMode = classification; performanceMode = performance;
    this.minFaceSize = minFaceSize;
  }

  public static class Builder {
    private int landmark = 1, contour = 1, classification = 1, performance = 1;
    private float minFaceSize = 0.1f;
    public Builder setLandmarkMode(int mode) { landmark = mode; return this; }
    public Builder setContourMode(int mode) { contour = mode; return this; }
    public Builder setClassificationMode(int mode) { classification = mode; return this; }
    public Builder setPerformanceMode(int mode) { performance = mode; return this; }
    public Builder setMinFaceSize(float size) { minFaceSize = size; return this; }
    public FaceDetectorOptions build() { return new FaceDetectorOptions(landmark, contour, classification, performance, minFaceSize); }
  }
}
