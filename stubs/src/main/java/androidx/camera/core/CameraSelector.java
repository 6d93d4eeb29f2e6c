// Stand-in for CameraX's CameraSelector: front (0) or back (1) lens.
package androidx.camera.core;

public class CameraSelector {
  public static final int LENS_FACING_FRONT = 0;
  public static final int LENS_FACING_BACK = 1;
  public static final CameraSelector DEFAULT_FRONT_CAMERA = new CameraSelector(LENS_FACING_FRONT);
  public static final CameraSelector DEFAULT_BACK_CAMERA = new CameraSelector(LENS_FACING_BACK);

  private final int lensFacing;
  CameraSelector(int lensFacing) { this.lensFacing = lensFacing; }
  public int getLensFacing() { return lensFacing; }
}
