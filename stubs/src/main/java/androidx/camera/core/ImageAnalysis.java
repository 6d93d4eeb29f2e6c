// Stand-in for CameraX's ImageAnalysis use case: keeps the analyzer; the stand-in provider feeds it frames while bound.
package androidx.camera.core;

import androidx.camera.core.resolutionselector.ResolutionSelector;
import java.util.concurrent.Executor;

public class ImageAnalysis extends UseCase {
  public static final int STRATEGY_KEEP_ONLY_LATEST = 0;

  public interface Analyzer {
    void analyze(ImageProxy image);
  }

  private Executor executor;
  private Analyzer analyzer;

  public void setAnalyzer(Executor executor, Analyzer analyzer) { this.executor = executor; this.analyzer = analyzer; }

  public void clearAnalyzer() { analyzer = null; }

  /** Hands a frame to the analyzer on its executor; closes it when there is none. */
  public void deliver(ImageProxy frame) {
    Analyzer a = analyzer;
    Executor e = executor;
    if (a == null || e == null) { frame.close(); return; }
    try { e.execute(() -> a.analyze(frame)); } catch (RuntimeException rejected) { frame.close(); }
  }

  public static class Builder {
    public Builder setBackpressureStrategy(int strategy) { return this; }
    public Builder setTargetRotation(int rotation) { return this; }
    public Builder setResolutionSelector(ResolutionSelector selector) { return this; }
    public ImageAnalysis build() { return new ImageAnalysis(); }
  }
}
