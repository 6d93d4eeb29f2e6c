/*
 * Listener that records a newly reported folding feature on the owning SlidingPaneLayout, then
 * starts an animation and requests a new layout so the panes reposition for the fold.
 */
package androidx.slidingpanelayout.widget;

import android.view.animation.PathInterpolator;

import androidx.window.layout.FoldingFeature;

import animation.AnimationParams;
import animation.DefaultAnimationParams;
import animation.PaneAnimator;

public final class a_2 implements FoldingFeatureObserver.OnFoldingFeatureChangeListener {

    public final SlidingPaneLayout a;

    public a_2(SlidingPaneLayout slidingPaneLayout) {
        this.a = slidingPaneLayout;
    }

    @Override
    public final void onFoldingFeatureChange(FoldingFeature foldingFeature) {
        SlidingPaneLayout slidingPaneLayout = this.a;
        slidingPaneLayout.x = foldingFeature;
        // Animate the relayout caused by the new folding feature
        AnimationParams defaultAnimationParams = new DefaultAnimationParams();
        // Timing is 300 ms, eased along a cubic path with control points (0.2, 0) and (0, 1).
        defaultAnimationParams.duration = 300L;
        defaultAnimationParams.interpolator = new PathInterpolator(0.2f, 0.0f, 0.0f, 1.0f);
        PaneAnimator.animate(slidingPaneLayout, defaultAnimationParams);
        slidingPaneLayout.requestLayout();
    }
}
