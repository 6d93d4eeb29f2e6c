// Stand-in for CameraX's ImageAnalysis (androidx.camera:camera-core, not served here): holds the analyzer
// that camera frames would be handed to.
package androidx.camera.core;

import androidx.camera.core.resolutionselector.ResolutionSelector;
import java.util.concurrent.Executor;

public final class ImageAnalysis extends UseCase {
  public static final int STRATEGY_KEEP_ONLY_LATEST = 0;
  public static final int STRATEGY_BLOCK_PRODUCER = 1;

  public interface Analyzer {
    void analyze(ImageProxy image);
  }

  private final ResolutionSelector resolutionSelector;
  private final int backpressureStrategy;
  private Executor executor;
  private Analyzer analyzer;

  private ImageAnalysis(ResolutionSelector resolutionSelector, int backpressureStrategy) {
    this.resolutionSelector = resolutionSelector;
    this.backpressureStrategy = backpressureStrategy;
  }

  /**
   * No frame reaches this analyzer here; CameraX calls it on the executor for each frame once
   * bound.
   */
  public void setAnalyzer(Executor executor, Analyzer analyzer) {
    this.executor = executor;
    this.analyzer = analyzer;
  }

  public static final class Builder {
    private ResolutionSelector resolutionSelector;
    private int backpressureStrategy = STRATEGY_KEEP_ONLY_LATEST;

    public Builder setResolutionSelector(ResolutionSelector selector) { this.resolutionSelector = selector; return this; }

    public Builder setBackpressureStrategy(int strategy) { this.backpressureStrategy = strategy; return this; }

    /**
     * Ignores the rotation, which CameraX keeps.
     */
    public Builder setTargetRotation(int rotation) { return this; }

    public ImageAnalysis build() { return new ImageAnalysis(resolutionSelector, backpressureStrategy); }
  }
}
