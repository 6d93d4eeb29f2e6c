// Stand-in for CameraX's AspectRatioStrategy: a preferred aspect ratio (1 = 16:9) and a fallback rule (0 = auto).
package androidx.camera.core.resolutionselector;

public class AspectRatioStrategy {
  public static final AspectRatioStrategy RATIO_16_9_FALLBACK_AUTO_STRATEGY = new AspectRatioStrategy(1, 0);
  private final int preferredAspectRatio, fallbackRule;
  public AspectRatioStrategy(int preferredAspectRatio, int fallbackRule) { this.preferredAspectRatio = preferredAspectRatio; this.fallbackRule = fallbackRule; }
  public int getPreferredAspectRatio() { return preferredAspectRatio; }
}
