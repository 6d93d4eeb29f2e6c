// Stand-in for CameraX's ResolutionSelector (androidx.camera:camera-core, not served here).
package androidx.camera.core.resolutionselector;

/**
 * Unlike CameraX, there are no getters here, so both strategies are only stored and never read
 * back.
 */
public final class ResolutionSelector {
  private final AspectRatioStrategy aspectRatioStrategy;
  private final ResolutionStrategy resolutionStrategy;

  private ResolutionSelector(AspectRatioStrategy aspectRatioStrategy, ResolutionStrategy resolutionStrategy) {
    this.aspectRatioStrategy = aspectRatioStrategy;
    this.resolutionStrategy = resolutionStrategy;
  }

  public static final class Builder {
    private AspectRatioStrategy aspectRatioStrategy = AspectRatioStrategy.RATIO_4_3_FALLBACK_AUTO_STRATEGY;
    private ResolutionStrategy resolutionStrategy;

    public Builder setAspectRatioStrategy(AspectRatioStrategy strategy) { this.aspectRatioStrategy = strategy; return this; }

    public Builder setResolutionStrategy(ResolutionStrategy strategy) { this.resolutionStrategy = strategy; return this; }

    public ResolutionSelector build() { return new ResolutionSelector(aspectRatioStrategy, resolutionStrategy); }
  }
}
