/*
 * Wraps an ItemAdapter and forwards counts, ids, view types, holder creation, attach and detach
 * events and observer registration to it unchanged, adding an entry animation when an item is
 * bound. Mode 0 fades the item in from transparent, and any other mode slides it up from its own
 * measured height. Because firstOnly is set to true, lastPosition records the highest position
 * animated so far, so only items bound beyond it animate. Every other bind resets the view's
 * transform so that a recycled view keeps no leftover animation state.
 */
package ui.recycler.animation;

import adapters.ItemAdapter;

import android.animation.ObjectAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;

import androidx.core.view.d1_2;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.Reference;

/** A wrapper for {@link RecyclerView.Adapter} that adds supports for animation. */
public final class AnimatedAdapterWrapper extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final ItemAdapter adapter;
    public final LinearInterpolator interpolator;
    public final int duration;
    public final int animationMode;
    /**
     * Starts at -1, so the first bind at position 0 passes the greater-than check and animates.
     */
    public int lastPosition;
    /**
     * Set to true in the constructor, so items scrolled back into view are not animated again.
     */
    public final boolean firstOnly;

    public AnimatedAdapterWrapper(ItemAdapter adapter, int animationMode) {
        this.lastPosition = -1;
        this.duration = 250;
        this.animationMode = animationMode;
        this.interpolator = new LinearInterpolator();

        this.firstOnly = true;
        this.adapter = adapter;
    }

    @Override
    public final int getItemCount() {
        return this.adapter.getItemCount();
    }

    @Override
    public final long getItemId(int position) {
        return this.adapter.getItemId(position);
    }

    @Override
    public final int getItemViewType(int position) {
        return this.adapter.getItemViewType(position);
    }

    @Override
    public final void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.adapter.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        this.adapter.onBindViewHolder(holder, position);
        int adapterPosition = holder.getAdapterPosition();
        // For example, binding positions 0, 1 and 2 animates each one and leaves lastPosition at
        // 2; binding position 1 again then fails the check and takes the reset branch.
        if (!this.firstOnly || adapterPosition > this.lastPosition) {
            View targetView = holder.itemView;

            ObjectAnimator[] animators;
            switch (this.animationMode) {
                default:
                    // Moves the view from its measured height down to 0 on the Y translation; a
                    // view measured 120 px tall starts 120 px below its resting place.
                    animators = new ObjectAnimator[]{ObjectAnimator.ofFloat(targetView, "translationY", new float[]{(float) targetView.getMeasuredHeight(), (float) 0})};
                    break;

                case 0:
                    animators = new ObjectAnimator[]{ObjectAnimator.ofFloat(targetView, "alpha", new float[]{(float) 0, (float) 1})};
                    break;
            }

            int i = 0;
            ObjectAnimator[] animatorList = animators;
            int animatorCount = animators.length;

            for (; i < animatorCount; ++i) {
                ObjectAnimator anim = animatorList[i];
                anim.setDuration((long) this.duration).start();
                anim.setInterpolator(this.interpolator);
            }

            // Stores the position just animated, so the next bind animates only if its position is
            // greater.
            this.lastPosition = adapterPosition;
        } else {
            View targetView = holder.itemView;
            // Recycled holders keep whatever alpha, scale, translation and rotation an earlier
            // animation left, so every one of these is restored to its neutral value.
            targetView.setAlpha(1.0F);
            targetView.setScaleY(1.0F);
            targetView.setScaleX(1.0F);
            targetView.setTranslationY(0.0F);
            targetView.setTranslationX(0.0F);
            targetView.setRotation(0.0F);
            targetView.setRotationY(0.0F);
            targetView.setRotationX(0.0F);
            // Pivots go back to the view's centre; a 200 by 100 px view gets a pivot of 100, 50.
            targetView.setPivotY((float) (targetView.getMeasuredHeight() / 2));
            targetView.setPivotX((float) (targetView.getMeasuredWidth() / 2));
            // Resets the interpolator and start delay of the view's animator.
            Reference viewRef = d1_2.a(targetView).a;
            View animatedView = (View) viewRef.get();
            if (animatedView != null) {
                animatedView.animate().setInterpolator(null);
            }
            View delayedView = (View) viewRef.get();
            if (delayedView != null) {
                delayedView.animate().setStartDelay(0L);
            }
        }

    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return this.adapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public final void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        this.adapter.onDetachedFromRecyclerView(recyclerView);
    }

    @Override
    public final void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        this.adapter.onViewAttachedToWindow(holder);
    }

    @Override
    public final void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        this.adapter.onViewDetachedFromWindow(holder);
    }

    @Override
    public final void onViewRecycled(RecyclerView.ViewHolder holder) {
        // The wrapped adapter handles recycling before the base class does.
        this.adapter.onViewRecycled(holder);
        super.onViewRecycled(holder);
    }

    @Override
    public final void registerAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
        // The observer is registered on the wrapped adapter as well, so its own change
        // notifications reach the RecyclerView.
        super.registerAdapterDataObserver(observer);
        this.adapter.registerAdapterDataObserver(observer);
    }

    @Override
    public final void unregisterAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
        super.unregisterAdapterDataObserver(observer);
        this.adapter.unregisterAdapterDataObserver(observer);
    }
}
