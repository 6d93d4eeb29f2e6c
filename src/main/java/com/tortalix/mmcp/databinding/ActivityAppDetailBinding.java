/*
 * Holds typed references to the views of the activity_app_detail layout, whose root is a
 * ConstraintLayout. Both inflate overloads inflate that layout without attaching it and pass the
 * result to bind. bind looks up thirteen child views by ID in a fixed order and calls the private
 * constructor only after all thirteen are found, so every instance has all fields filled. If any
 * lookup returns null, bind throws a NullPointerException naming the missing resource instead of
 * building a partial binding.
 */
package com.tortalix.mmcp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import androidx.viewbinding.ViewBindings;
import com.google.android.material.button.MaterialButton;
import com.tortalix.libbase.base.view.CustomBar;
import com.tortalix.mmcp.R;

public final class ActivityAppDetailBinding implements ViewBinding {
    /**
     * None of the public fields can be null on a constructed instance, because bind constructs
     * only after every lookup has succeeded; the annotations state that rule for callers.
     */
    @NonNull
    public final TextView appDesc;
    @NonNull
    public final TextView appName;
    @NonNull
    public final MaterialButton appState;
    @NonNull
    public final CustomBar back;
    @NonNull
    public final AppCompatImageView icon;
    @NonNull
    public final ProgressBar loading;
    /**
     * Kept private and exposed through getRoot, which the ViewBinding interface requires.
     */
    @NonNull
    private final ConstraintLayout rootView;
    @NonNull
    public final MaterialButton openSubmit;
    @NonNull
    public final MaterialButton openTry;
    @NonNull
    public final AppCompatImageView play;
    @NonNull
    public final TextView tip1;
    @NonNull
    public final VideoView video;
    @NonNull
    public final CardView videoCard;
    @NonNull
    public final AppCompatImageView videoPreview;

    /**
     * Private, so bind is the only way to create an instance. The argument order must match the
     * call in bind, because several parameters share a type, such as appDesc and appName. A swap
     * would compile but attach the wrong view to each name.
     */
    private ActivityAppDetailBinding(@NonNull ConstraintLayout rootView, @NonNull TextView appDesc, @NonNull TextView appName, @NonNull MaterialButton appState, @NonNull CustomBar back, @NonNull AppCompatImageView icon, @NonNull ProgressBar loading, @NonNull MaterialButton openSubmit, @NonNull MaterialButton openTry, @NonNull AppCompatImageView play, @NonNull TextView tip1, @NonNull VideoView video, @NonNull CardView videoCard, @NonNull AppCompatImageView videoPreview) {
        this.rootView = rootView;
        this.appDesc = appDesc;
        this.appName = appName;
        this.appState = appState;
        this.back = back;
        this.icon = icon;
        this.loading = loading;
        this.openSubmit = openSubmit;
        this.openTry = openTry;
        this.play = play;
        this.tip1 = tip1;
        this.video = video;
        this.videoCard = videoCard;
        this.videoPreview = videoPreview;
    }

    @NonNull
    public static ActivityAppDetailBinding bind(@NonNull View view) {
        // id always holds the ID of the lookup just made, so when the chain stops, the throw below
        // can report exactly which view was absent.
        int id = R.id.app_desc;
        TextView appDesc = (TextView) ViewBindings.findChildViewById(view, id);
        if (appDesc != null) {
            id = R.id.app_name;
            TextView appName = (TextView) ViewBindings.findChildViewById(view, id);
            if (appName != null) {
                id = R.id.app_state;
                MaterialButton appState = (MaterialButton) ViewBindings.findChildViewById(view, id);
                if (appState != null) {
                    id = R.id.back;
                    CustomBar back = (CustomBar) ViewBindings.findChildViewById(view, id);
                    if (back != null) {
                        id = R.id.icon;
                        AppCompatImageView icon = (AppCompatImageView) ViewBindings.findChildViewById(view, id);
                        if (icon != null) {
                            id = R.id.loading;
                            ProgressBar loading = (ProgressBar) ViewBindings.findChildViewById(view, id);
                            if (loading != null) {
                                id = R.id.open_submit;
                                MaterialButton openSubmit = (MaterialButton) ViewBindings.findChildViewById(view, id);
                                if (openSubmit != null) {
                                    id = R.id.open_try;
                                    MaterialButton openTry = (MaterialButton) ViewBindings.findChildViewById(view, id);
                                    if (openTry != null) {
                                        id = R.id.play;
                                        AppCompatImageView play = (AppCompatImageView) ViewBindings.findChildViewById(view, id);
                                        if (play != null) {
                                            id = R.id.tip1;
                                            TextView tip1 = (TextView) ViewBindings.findChildViewById(view, id);
                                            if (tip1 != null) {
                                                id = R.id.video;
                                                VideoView video = (VideoView) ViewBindings.findChildViewById(view, id);
                                                if (video != null) {
                                                    id = R.id.video_card;
                                                    CardView videoCard = (CardView) ViewBindings.findChildViewById(view, id);
                                                    if (videoCard != null) {
                                                        id = R.id.video_preview;
                                                        AppCompatImageView videoPreview = (AppCompatImageView) ViewBindings.findChildViewById(view, id);
                                                        if (videoPreview != null) {
                                                            // Reached only when all thirteen lookups succeed.
                                                            // The passed view itself becomes the root, so it
                                                            // must be a ConstraintLayout; otherwise this cast
                                                            // throws ClassCastException even though every child
                                                            // was found.
                                                            return new ActivityAppDetailBinding((ConstraintLayout) view, appDesc, appName, appState, back, icon, loading, openSubmit, openTry, play, tip1, video, videoCard, videoPreview);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached from whichever lookup first returned null. For example, if icon is missing, id
        // still equals R.id.icon, the later lookups never run, and the message ends with that ID's
        // resource name.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    @NonNull
    public static ActivityAppDetailBinding inflate(@NonNull LayoutInflater layoutInflater) {
        // Convenience overload with no parent; the inflated root is not attached anywhere and gets
        // no layout parameters from a container.
        return inflate(layoutInflater, null, false);
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return this.rootView;
    }

    @NonNull
    public static ActivityAppDetailBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, boolean attachToParent) {
        // attachToRoot is passed as false even when attaching, because with true the inflater
        // returns the parent instead of the layout's root, and bind would then search and cast the
        // wrong view.
        View root = layoutInflater.inflate(R.layout.activity_app_detail, viewGroup, false);
        if (attachToParent) {
            // Passing true requires a non-null viewGroup, since addView is called on it directly.
            viewGroup.addView(root);
        }
        return bind(root);
    }
}
