// Stand-in for ML Kit's Face: box, eye-open and smiling probabilities (-1 = not computed), head angles.
package com.google.mlkit.vision.face;

import android.graphics.Rect;

public class Face {
  private final Rect boundingBox;
  private final float leftEyeOpenProbability, rightEyeOpenProbability, smilingProbability;
  private final float headEulerAngleX, headEulerAngleY, headEulerAngleZ;

  public Face(Rect boundingBox, float leftEyeOpen, float rightEyeOpen, float smiling, float eulerX, float eulerY, float eulerZ) {
    this.boundingBox = boundingBox;
    leftEyeOpenProbability = leftEyeOpen; rightEyeOpenProbability = rightEyeOpen; smilingProbability = smiling;
    headEulerAngleX = eulerX; headEulerAngleY = eulerY; headEulerAngleZ = eulerZ;
  }

  public Rect getBoundingBox() { return boundingBox; }
  public float getLeftEyeOpenProbability() { return leftEyeOpenProbability; }
  public float getRightEyeOpenProbability() { return rightEyeOpenProbability; }
  public float getSmilingProbability() { return smilingProbability; }
  public float getHeadEulerAngleX() { return headEulerAngleX; }
  public float getHeadEulerAngleY() { return headEulerAngleY; }
  public float getHeadEulerAngleZ() { return headEulerAngleZ; }
}
