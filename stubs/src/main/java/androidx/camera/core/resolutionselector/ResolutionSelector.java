// Stand-in for CameraX's ResolutionSelector.
package androidx.camera.core.resolutionselector;

public class ResolutionSelector {
  private final ResolutionStrategy resolutionStrategy;
  ResolutionSelector(ResolutionStrategy strategy) { resolutionStrategy = strategy; }
  public ResolutionStrategy getResolutionStrategy() { return resolutionStrategy; }

  public static class Builder {
    private ResolutionStrategy strategy;
    private AspectRatioStrategy aspectRatio;
    public Builder setAspectRatioStrategy(AspectRatioStrategy aspectRatio) { this.aspectRatio = aspectRatio; return this; }
    public Builder setResolutionStrategy(ResolutionStrategy strategy) { this.strategy = strategy; return this; }
    public ResolutionSelector build() { return new ResolutionSelector(strategy); }
  }
}
