/*
 * Binds the individuation layout to typed fields: a ConstraintLayout root holding a CustomBar, a
 * RecyclerView and a nested WaterMarkLinearLayout. inflate loads the layout and hands the root to
 * bind. bind looks up the three children by id and either constructs the binding or throws a
 * NullPointerException naming the first missing id.
 */
package com.tortalix.mmcp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import androidx.viewbinding.ViewBindings;
import com.tortalix.libbase.base.view.CustomBar;
import com.tortalix.libbase.base.view.WaterMarkLinearLayout;
import com.tortalix.mmcp.R;

public final class ActivityIndividuationBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CustomBar customBar;

  @NonNull
  public final RecyclerView listIndividual;

  /**
   * The watermark layout here is a child looked up by id, not the root, unlike screens whose root
   * is a WaterMarkLinearLayout.
   */
  @NonNull
  public final WaterMarkLinearLayout watermark;

  private ActivityIndividuationBinding(@NonNull ConstraintLayout rootView,
      @NonNull CustomBar customBar, @NonNull RecyclerView listIndividual,
      @NonNull WaterMarkLinearLayout watermark) {
    this.rootView = rootView;
    this.customBar = customBar;
    this.listIndividual = listIndividual;
    this.watermark = watermark;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityIndividuationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityIndividuationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToParent false lets parent supply layout params while inflate
    // still returns the layout root. Attachment happens on the next line, so parent must not be
    // null when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_individuation, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityIndividuationBinding bind(@NonNull View rootView) {
    int id;
    // Lookups go custom_bar, list_individual, watermark. Because id is overwritten before each
    // search, a break leaves it naming the view that was missing. For example, if list_individual
    // is absent, the error names it and watermark is skipped.
    missingId: {
      id = R.id.custom_bar;
      CustomBar customBar = (CustomBar) ViewBindings.findChildViewById(rootView, id);
      if (customBar == null) {
        break missingId;
      }

      id = R.id.list_individual;
      RecyclerView listIndividual = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (listIndividual == null) {
        break missingId;
      }

      id = R.id.watermark;
      WaterMarkLinearLayout watermark = (WaterMarkLinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (watermark == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout or this cast throws ClassCastException.
      return new ActivityIndividuationBinding((ConstraintLayout) rootView, customBar,
          listIndividual, watermark);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
