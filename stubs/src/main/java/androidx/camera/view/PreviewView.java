// Stand-in for CameraX's PreviewView (androidx.camera:camera-view, not served here): an empty frame
// where the camera preview would show.
package androidx.camera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import androidx.camera.core.Preview;

public class PreviewView extends FrameLayout {
  public enum ScaleType { FILL_START, FILL_CENTER, FILL_END, FIT_START, FIT_CENTER, FIT_END }

  private ScaleType scaleType = ScaleType.FILL_CENTER;
  private final Preview.SurfaceProvider surfaceProvider = new Preview.SurfaceProvider() {};

  public PreviewView(Context context) { super(context); }

  public PreviewView(Context context, AttributeSet attrs) { super(context, attrs); }

  public ScaleType getScaleType() { return scaleType; }

  public void setScaleType(ScaleType scaleType) { this.scaleType = scaleType; }

  /**
   * Empty marker: nothing is drawn, while CameraX's view shows the camera stream through it.
   */
  public Preview.SurfaceProvider getSurfaceProvider() { return surfaceProvider; }
}
