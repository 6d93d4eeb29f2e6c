// Stand-in for CameraX's Preview use case: keeps the surface provider (a PreviewView stand-in shows nothing).
package androidx.camera.core;

public class Preview extends UseCase {
  public interface SurfaceProvider { }

  private SurfaceProvider surfaceProvider;

  public void setSurfaceProvider(SurfaceProvider provider) { surfaceProvider = provider; }

  public static class Builder {
    public Preview build() { return new Preview(); }
  }
}
