/*
 * Binds the item_speech_patientinfo layout, a ConstraintLayout root holding three TextViews named
 * bunk, deptName and name. inflate creates the tree and passes it to bind, which finds each child
 * by id in a fixed order and builds the binding only when all three exist, so the public fields
 * are never null.
 */
package com.tortalix.libjsbridge.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import androidx.viewbinding.ViewBindings;
import com.tortalix.libjsbridge.R;

public final class ItemSpeechPatientinfoBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView bunk;

  @NonNull
  public final TextView deptName;

  @NonNull
  public final TextView name;

  private ItemSpeechPatientinfoBinding(@NonNull ConstraintLayout rootView, @NonNull TextView bunk,
      @NonNull TextView deptName, @NonNull TextView name) {
    this.rootView = rootView;
    this.bunk = bunk;
    this.deptName = deptName;
    this.name = name;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSpeechPatientinfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSpeechPatientinfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the returned view is the ConstraintLayout root that bind casts;
    // the parent, when given, only shapes the layout parameters, and it must be non-null if
    // attachToParent is true.
    View root = inflater.inflate(R.layout.item_speech_patientinfo, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSpeechPatientinfoBinding bind(@NonNull View rootView) {
    // Stops at the first required view that is missing and reports its resource name.
    int id;
    // Lookup order is bunk, dept_name, name; if dept_name and name are both missing, dept_name is
    // reported because the block is left at the first failure.
    missingId: {
      id = R.id.bunk;
      TextView bunk = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (bunk == null) {
        break missingId;
      }

      id = R.id.dept_name;
      TextView deptName = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (deptName == null) {
        break missingId;
      }

      id = R.id.name;
      TextView name = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      return new ItemSpeechPatientinfoBinding((ConstraintLayout) rootView, bunk, deptName, name);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
