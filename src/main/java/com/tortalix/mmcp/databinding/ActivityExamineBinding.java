/*
 * Holds typed references to the views of the activity_examine layout, rooted in a
 * LinearLayoutCompat: a custom bar, two edit fields, four text views and a button, plus a
 * watermark reference. bind looks up eight children by ID in a fixed order and throws a
 * NullPointerException naming the first one missing. The watermark is not looked up but taken from
 * the root. Both inflate overloads inflate the layout detached and pass it to bind.
 */
package com.tortalix.mmcp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;

import androidx.viewbinding.ViewBindings;
import com.google.android.material.button.MaterialButton;
import com.tortalix.libbase.base.view.CustomBar;
import com.tortalix.mmcp.R;

public final class ActivityExamineBinding implements ViewBinding {
    @NonNull
    public final CustomBar customBar;
    @NonNull
    public final AppCompatEditText empNo;
    @NonNull
    public final TextView endTagTv;
    @NonNull
    public final AppCompatTextView hospName;
    @NonNull
    public final AppCompatEditText name;
    @NonNull
    private final LinearLayoutCompat rootView;
    @NonNull
    public final MaterialButton submit;
    @NonNull
    public final TextView tip1;
    @NonNull
    public final TextView tip2;
    /**
     * Refers to the same object as rootView, so anything done through watermark, such as adding
     * children or changing visibility, applies to the whole layout.
     */
    @NonNull
    public final LinearLayoutCompat watermark;

    /**
     * empNo and name share a type, as do tip1 and tip2, so this parameter order must stay matched
     * to the call in bind, where the last argument repeats the root.
     */
    private ActivityExamineBinding(@NonNull LinearLayoutCompat rootView, @NonNull CustomBar customBar, @NonNull AppCompatEditText empNo, @NonNull TextView endTagTv, @NonNull AppCompatTextView hospName, @NonNull AppCompatEditText name, @NonNull MaterialButton submit, @NonNull TextView tip1, @NonNull TextView tip2, @NonNull LinearLayoutCompat watermark) {
        this.rootView = rootView;
        this.customBar = customBar;
        this.empNo = empNo;
        this.endTagTv = endTagTv;
        this.hospName = hospName;
        this.name = name;
        this.submit = submit;
        this.tip1 = tip1;
        this.tip2 = tip2;
        this.watermark = watermark;
    }

    @NonNull
    public static ActivityExamineBinding bind(@NonNull View view) {
        // id is updated before every lookup. For example, if tip1 is absent, id equals R.id.tip1
        // at the throw and tip2 is never searched.
        int id = R.id.custom_bar;
        CustomBar customBar = (CustomBar) ViewBindings.findChildViewById(view, id);
        if (customBar != null) {
            id = R.id.emp_no;
            AppCompatEditText empNo = (AppCompatEditText) ViewBindings.findChildViewById(view, id);
            if (empNo != null) {
                id = R.id.end_tag_tv;
                TextView endTagTv = (TextView) ViewBindings.findChildViewById(view, id);
                if (endTagTv != null) {
                    id = R.id.hosp_name;
                    AppCompatTextView hospName = (AppCompatTextView) ViewBindings.findChildViewById(view, id);
                    if (hospName != null) {
                        id = R.id.name;
                        AppCompatEditText name = (AppCompatEditText) ViewBindings.findChildViewById(view, id);
                        if (name != null) {
                            id = R.id.submit;
                            MaterialButton submit = (MaterialButton) ViewBindings.findChildViewById(view, id);
                            if (submit != null) {
                                id = R.id.tip1;
                                TextView tip1 = (TextView) ViewBindings.findChildViewById(view, id);
                                if (tip1 != null) {
                                    id = R.id.tip2;
                                    TextView tip2 = (TextView) ViewBindings.findChildViewById(view, id);
                                    if (tip2 != null) {
                                        // The root layout also serves as the watermark view.
                                        LinearLayoutCompat root = (LinearLayoutCompat) view;
                                        // Reached only when all eight lookups succeed. Because of
                                        // the cast of view just above, a root of any other type
                                        // fails here with ClassCastException rather than
                                        // NullPointerException.
                                        return new ActivityExamineBinding(root, customBar, empNo, endTagTv, hospName, name, submit, tip1, tip2, root);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    @NonNull
    public static ActivityExamineBinding inflate(@NonNull LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    @Override
    @NonNull
    public LinearLayoutCompat getRoot() {
        return this.rootView;
    }

    @NonNull
    public static ActivityExamineBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, boolean attachToParent) {
        // attachToRoot is false so that the inflater returns the layout root, which bind needs for
        // its lookups and cast; attaching, when requested, happens afterwards and needs a non-null
        // viewGroup.
        View root = layoutInflater.inflate(R.layout.activity_examine, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(root);
        }
        return bind(root);
    }
}
