/*
 * Holds typed references to the views of the activity_ca_employee_no layout, rooted in a
 * LinearLayoutCompat: a custom bar, an edit field and a button. Either inflate overload inflates
 * the layout detached and passes it to bind. bind looks up the three children in order and throws
 * a NullPointerException naming the first missing ID instead of constructing a partial binding.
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

public final class ActivityCaEmployeeNoBinding implements ViewBinding {
    @NonNull
    public final CustomBar customBar;
    @NonNull
    public final AppCompatEditText phoneTv;
    @NonNull
    private final LinearLayoutCompat rootView;
    @NonNull
    public final MaterialButton submitTv;

    private ActivityCaEmployeeNoBinding(@NonNull LinearLayoutCompat rootView, @NonNull CustomBar customBar, @NonNull AppCompatEditText phoneTv, @NonNull MaterialButton submitTv) {
        this.rootView = rootView;
        this.customBar = customBar;
        this.phoneTv = phoneTv;
        this.submitTv = submitTv;
    }

    @NonNull
    public static ActivityCaEmployeeNoBinding bind(@NonNull View view) {
        // id is reassigned before each lookup, so if phone_tv is absent, the message names that
        // resource and submit_tv is never looked up.
        int id = R.id.custom_bar;
        CustomBar customBar = (CustomBar) ViewBindings.findChildViewById(view, id);
        if (customBar != null) {
            id = R.id.phone_tv;
            AppCompatEditText phoneTv = (AppCompatEditText) ViewBindings.findChildViewById(view, id);
            if (phoneTv != null) {
                id = R.id.submit_tv;
                MaterialButton submitTv = (MaterialButton) ViewBindings.findChildViewById(view, id);
                if (submitTv != null) {
                    // The passed view itself is the root and must be a LinearLayoutCompat, or this
                    // cast throws ClassCastException.
                    return new ActivityCaEmployeeNoBinding((LinearLayoutCompat) view, customBar, phoneTv, submitTv);
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    @NonNull
    public static ActivityCaEmployeeNoBinding inflate(@NonNull LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    @Override
    @NonNull
    public LinearLayoutCompat getRoot() {
        return this.rootView;
    }

    @NonNull
    public static ActivityCaEmployeeNoBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, boolean attachToParent) {
        // Inflated with attachToRoot false so that bind receives the layout root rather than the
        // parent; attaching is done separately below and needs a non-null viewGroup.
        View root = layoutInflater.inflate(R.layout.activity_ca_employee_no, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(root);
        }
        return bind(root);
    }
}
