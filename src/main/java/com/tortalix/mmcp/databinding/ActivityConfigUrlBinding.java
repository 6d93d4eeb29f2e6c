/*
 * Holds typed references to the views of the activity_config_url layout, rooted in a
 * LinearLayoutCompat: a custom bar, three edit fields and two buttons. bind looks up the six
 * children in a fixed order and constructs the binding only when all are found; otherwise it
 * throws a NullPointerException naming the first missing ID. Both inflate overloads inflate the
 * layout detached and pass it to bind, and getRoot returns the root.
 */
package com.tortalix.mmcp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;

import androidx.viewbinding.ViewBindings;
import com.google.android.material.button.MaterialButton;
import com.tortalix.libbase.base.view.CustomBar;
import com.tortalix.mmcp.R;

public final class ActivityConfigUrlBinding implements ViewBinding {
    @NonNull
    public final CustomBar customBar;
    @NonNull
    public final AppCompatEditText ip;
    @NonNull
    public final AppCompatEditText port;
    @NonNull
    private final LinearLayoutCompat rootView;
    @NonNull
    public final MaterialButton submitTv;
    @NonNull
    public final MaterialButton switchEnvironment;
    @NonNull
    public final AppCompatEditText urlEv;

    /**
     * Three parameters share AppCompatEditText and two share MaterialButton, so a reordering here
     * still compiles but could, for example, put the port view into the ip field; keep the order
     * matched to the call in bind.
     */
    private ActivityConfigUrlBinding(@NonNull LinearLayoutCompat rootView, @NonNull CustomBar customBar, @NonNull AppCompatEditText ip, @NonNull AppCompatEditText port, @NonNull MaterialButton submitTv, @NonNull MaterialButton switchEnvironment, @NonNull AppCompatEditText urlEv) {
        this.rootView = rootView;
        this.customBar = customBar;
        this.ip = ip;
        this.port = port;
        this.submitTv = submitTv;
        this.switchEnvironment = switchEnvironment;
        this.urlEv = urlEv;
    }

    @NonNull
    public static ActivityConfigUrlBinding bind(@NonNull View view) {
        // Each lookup runs only if every earlier one succeeded, and id tracks the current one. For
        // example, if port is missing, id is R.id.port when control reaches the throw, and
        // submit_tv and the views after it are never searched.
        int id = R.id.custom_bar;
        CustomBar customBar = (CustomBar) ViewBindings.findChildViewById(view, id);
        if (customBar != null) {
            id = R.id.ip;
            AppCompatEditText ip = (AppCompatEditText) ViewBindings.findChildViewById(view, id);
            if (ip != null) {
                id = R.id.port;
                AppCompatEditText port = (AppCompatEditText) ViewBindings.findChildViewById(view, id);
                if (port != null) {
                    id = R.id.submit_tv;
                    MaterialButton submitTv = (MaterialButton) ViewBindings.findChildViewById(view, id);
                    if (submitTv != null) {
                        id = R.id.switch_environment;
                        MaterialButton switchEnvironment = (MaterialButton) ViewBindings.findChildViewById(view, id);
                        if (switchEnvironment != null) {
                            id = R.id.url_ev;
                            AppCompatEditText urlEv = (AppCompatEditText) ViewBindings.findChildViewById(view, id);
                            if (urlEv != null) {
                                // The passed view itself becomes the root and must be a
                                // LinearLayoutCompat; otherwise this cast throws
                                // ClassCastException.
                                return new ActivityConfigUrlBinding((LinearLayoutCompat) view, customBar, ip, port, submitTv, switchEnvironment, urlEv);
                            }
                        }
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    @NonNull
    public static ActivityConfigUrlBinding inflate(@NonNull LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    @Override
    @NonNull
    public LinearLayoutCompat getRoot() {
        return this.rootView;
    }

    @NonNull
    public static ActivityConfigUrlBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, boolean attachToParent) {
        // Inflated detached so that bind receives the layout root; when attachToParent is true,
        // the root is then added to viewGroup, which must be non-null.
        View root = layoutInflater.inflate(R.layout.activity_config_url, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(root);
        }
        return bind(root);
    }
}
