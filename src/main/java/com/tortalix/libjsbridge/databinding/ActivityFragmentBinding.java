package com.tortalix.libjsbridge.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentContainerView;

import androidx.viewbinding.ViewBindings;
import com.tortalix.libbase.base.view.WaterMarkLinearLayout;
import com.tortalix.libjsbridge.R;

import androidx.viewbinding.ViewBinding;

/**
 * The type Activity fragment binding.
 */
public final class ActivityFragmentBinding implements ViewBinding {
    /**
     * The layout root must be a FrameLayout, since bind casts the given view to it.
     */
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final FragmentContainerView activityContainer;

    @NonNull
    public final WaterMarkLinearLayout watermark;

    /**
     * Called only from bind, once both lookups have returned a view.
     */
    private ActivityFragmentBinding(@NonNull FrameLayout rootView, @NonNull FragmentContainerView activityContainer, @NonNull WaterMarkLinearLayout watermark) {
        this.rootView = rootView;
        this.activityContainer = activityContainer;
        this.watermark = watermark;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    /**
     * Inflate activity fragment binding.
     *
     * @param inflater the inflater
     * @return the activity fragment binding
     */
    @NonNull
    public static ActivityFragmentBinding inflate(@NonNull LayoutInflater inflater) {
        // Without a parent, layout params from the root element's XML are not applied.
        return inflate(inflater, null, false);
    }

    /**
     * Inflate activity fragment binding.
     *
     * @param inflater       the inflater
     * @param parent         the parent
     * @param attachToParent the attach to parent
     * @return the activity fragment binding
     */
    @NonNull
    public static ActivityFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot stays false, so the returned view is the layout root even when a parent is
        // given. The parent only shapes its layout params.
        View root = inflater.inflate(R.layout.activity_fragment, parent, false);
        // parent must be non-null when attachToParent is true, or addView throws
        // NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Bind activity fragment binding.
     *
     * @param rootView the root view
     * @return the activity fragment binding
     */
    @NonNull
    public static ActivityFragmentBinding bind(@NonNull View rootView) {
        // Each lookup records its id so that a missing view can be reported by name.
        int id;
        // Both views are required. The first one not found ends the block with its id kept for the
        // message below.
        missingId:
        {
            id = R.id.activity_container;
            FragmentContainerView activityContainer = ViewBindings.findChildViewById(rootView, id);
            if (activityContainer == null) {
                break missingId;
            }

            // The found view must be a WaterMarkLinearLayout. Another view type under this id
            // throws ClassCastException at the assignment.
            id = R.id.watermark;
            WaterMarkLinearLayout watermark = ViewBindings.findChildViewById(rootView, id);
            if (watermark == null) {
                break missingId;
            }

            return new ActivityFragmentBinding((FrameLayout) rootView, activityContainer, watermark);
        }
        // The resource name, not the raw number, goes into the message. An unknown id throws
        // Resources.NotFoundException here.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
