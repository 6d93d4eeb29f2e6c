/*
 * Holds the single FragmentContainerView of the activity_ca_web layout together with its
 * FrameLayout root. bind looks up that one child and either wraps it with the root or throws a
 * NullPointerException naming the missing ID. Both inflate overloads inflate the layout detached
 * and hand it to bind.
 */
package com.tortalix.mmcp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;

import androidx.viewbinding.ViewBindings;
import com.tortalix.mmcp.R;

public final class ActivityCaWebBinding implements ViewBinding {
    @NonNull
    public final FragmentContainerView activityContainer;
    @NonNull
    private final FrameLayout rootView;

    private ActivityCaWebBinding(@NonNull FrameLayout rootView, @NonNull FragmentContainerView activityContainer) {
        this.rootView = rootView;
        this.activityContainer = activityContainer;
    }

    @NonNull
    public static ActivityCaWebBinding bind(@NonNull View view) {
        int id = R.id.activity_container;
        FragmentContainerView activityContainer = (FragmentContainerView) ViewBindings.findChildViewById(view, id);
        if (activityContainer != null) {
            // The passed view is used as the root and must be a FrameLayout for this cast to
            // succeed.
            return new ActivityCaWebBinding((FrameLayout) view, activityContainer);
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    @NonNull
    public static ActivityCaWebBinding inflate(@NonNull LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return this.rootView;
    }

    @NonNull
    public static ActivityCaWebBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, boolean attachToParent) {
        // attachToRoot stays false so that bind gets the layout's own root; when attachToParent is
        // true, the root is then added to viewGroup, which must be non-null.
        View root = layoutInflater.inflate(R.layout.activity_ca_web, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(root);
        }
        return bind(root);
    }
}
