// Stand-in for ML Kit's Face (com.google.mlkit:face-detection, not served here): one detected face.
package com.google.mlkit.vision.face;

import android.graphics.Rect;

public final class Face {
  private final Rect boundingBox;
  private final float headEulerAngleX, headEulerAngleY, headEulerAngleZ;

  Face(Rect boundingBox, float headEulerAngleX, float headEulerAngleY, float headEulerAngleZ) {
    this.boundingBox = boundingBox;
    this.headEulerAngleX = headEulerAngleX;
    this.headEulerAngleY = headEulerAngleY;
    this.headEulerAngleZ = headEulerAngleZ;
  }

  public Rect getBoundingBox() { return boundingBox; }

  /** The platform detector classifies nothing: null, as ML Kit gives when classification is not computed. */
  public Float getLeftEyeOpenProbability() { return null; }

  public Float getRightEyeOpenProbability() { return null; }

  public Float getSmilingProbability() { return null; }

  public float getHeadEulerAngleX() { return headEulerAngleX; }

  public float getHeadEulerAngleY() { return headEulerAngleY; }

  public float getHeadEulerAngleZ() { return headEulerAngleZ; }
}
