// Stand-in for CameraX's Preview (androidx.camera:camera-core, not served here): holds the surface provider frames would go to.
package androidx.camera.core;

public final class Preview extends UseCase {
  public interface SurfaceProvider {}

  private SurfaceProvider surfaceProvider;

  public void setSurfaceProvider(SurfaceProvider surfaceProvider) { this.surfaceProvider = surfaceProvider; }

  public static final class Builder {
    public Preview build() { return new Preview(); }
  }
}
