/*
 * Forwards each animated Integer value from a ValueAnimator to the layout's m1.I call: mode 0
 * always forwards it with false, and any other mode forwards it with true, but only while
 * layout.A1 is non-null.
 */
package ui.dispatch;

import android.animation.ValueAnimator;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;

/**
 * {@link ValueAnimator.AnimatorUpdateListener} that forwards animated values to a SmartRefreshLayout.
 */
public final class RefreshAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
    public final int mode;
    public final SmartRefreshLayout layout;

    public RefreshAnimatorListener(SmartRefreshLayout layout, int mode) {
        this.mode = mode;
        this.layout = layout;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        switch (this.mode) {
            case 0: {
                // The animator must produce Integer values, or the cast throws on the first frame.
                layout.m1.I((Integer) animation.getAnimatedValue(), false);
                break;
            }
            default: {
                if (layout.A1 != null) {
                    layout.m1.I((Integer) animation.getAnimatedValue(), true);
                }
            }
        }

    }
}
