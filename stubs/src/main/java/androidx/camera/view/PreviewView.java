// Stand-in for CameraX's PreviewView (androidx.camera:camera-view, not served here): an empty frame
// where the camera preview would show; its surface provider takes nothing.
package androidx.camera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class PreviewView extends FrameLayout {
  public enum ScaleType { FILL_START, FILL_CENTER, FILL_END, FIT_START, FIT_CENTER, FIT_END }

  private ScaleType scaleType = ScaleType.FILL_CENTER;
  private final androidx.camera.core.Preview.SurfaceProvider surfaceProvider = new androidx.camera.core.Preview.SurfaceProvider() { };

  public PreviewView(Context context) { super(context); }

  public PreviewView(Context context, AttributeSet attrs) { super(context, attrs); }

  public ScaleType getScaleType() { return scaleType; }

  public void setScaleType(ScaleType scaleType) { this.scaleType = scaleType; }

  public androidx.camera.core.Preview.SurfaceProvider getSurfaceProvider() { return surfaceProvider; }
}
