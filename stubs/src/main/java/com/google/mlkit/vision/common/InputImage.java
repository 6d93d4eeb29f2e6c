// Stand-in for ML Kit's InputImage: the image handed to a detector, with its rotation.
package com.google.mlkit.vision.common;

import android.graphics.Bitmap;
import android.media.Image;

public class InputImage {
  private final int width, height, rotationDegrees;

  private InputImage(int width, int height, int rotationDegrees) {
    this.width = width; this.height = height; this.rotationDegrees = rotationDegrees;
  }

  public static InputImage fromBitmap(Bitmap bitmap, int rotationDegrees) {
    return new InputImage(bitmap.getWidth(), bitmap.getHeight(), rotationDegrees);
  }

  public static InputImage fromMediaImage(Image image, int rotationDegrees) {
    return new InputImage(image.getWidth(), image.getHeight(), rotationDegrees);
  }

  public int getWidth() { return width; }
  public int getHeight() { return height; }
  public int getRotationDegrees() { return rotationDegrees; }
}
