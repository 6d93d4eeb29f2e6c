// Stand-in for CameraX's ResolutionSelector.
package androidx.camera.core.resolutionselector;

public class ResolutionSelector {
  private final ResolutionStrategy resolutionStrategy;
  ResolutionSelector(ResolutionStrategy strategy) { resolutionStrategy = strategy; }
  public ResolutionStrategy getResolutionStrategy() { return resolutionStrategy; }

  public static class Builder {
    private ResolutionStrategy strategy;
    public Builder setResolutionStrategy(ResolutionStrategy strategy) { this.strategy = strategy; return this; }
    public ResolutionSelector build() { return new ResolutionSelector(strategy); }
  }
}
