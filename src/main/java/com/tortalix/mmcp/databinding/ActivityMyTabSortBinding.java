/*
 * Binds the views of the activity_my_tab_sort layout to typed fields. Either inflate overload
 * builds the layout and passes its root to bind, which finds the list and the bar beneath it and
 * calls the private constructor. The root must be a WaterMarkLinearLayout, and it fills both
 * rootView and waterMark. A missing child throws a NullPointerException naming its id.
 */
package com.tortalix.mmcp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import androidx.viewbinding.ViewBinding;

import androidx.viewbinding.ViewBindings;
import com.tortalix.libbase.base.view.CustomBar;
import com.tortalix.libbase.base.view.WaterMarkLinearLayout;
import com.tortalix.mmcp.R;

public final class ActivityMyTabSortBinding implements ViewBinding {
  @NonNull
  public final RecyclerView tabList;

  @NonNull
  public final CustomBar title;

  @NonNull
  private final WaterMarkLinearLayout rootView;

  @NonNull
  public final WaterMarkLinearLayout waterMark;

  private ActivityMyTabSortBinding(@NonNull WaterMarkLinearLayout rootView,
      @NonNull RecyclerView tabList, @NonNull CustomBar title,
      @NonNull WaterMarkLinearLayout waterMark) {
    this.rootView = rootView;
    this.tabList = tabList;
    this.title = title;
    this.waterMark = waterMark;
  }

  @Override
  @NonNull
  public WaterMarkLinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMyTabSortBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMyTabSortBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always passed as false, so inflate returns the layout root rather than the parent.
    // The view is then added by hand. When attachToParent is true, parent must be non-null or
    // addView throws.
    View root = inflater.inflate(R.layout.activity_my_tab_sort, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMyTabSortBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.tab_list;
      RecyclerView tabList = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (tabList == null) {
        break missingId;
      }

      id = R.id.title;
      CustomBar title = (CustomBar) ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The root is cast only after both children are found. A root of the wrong type therefore
      // fails here with a ClassCastException, not with the missing-view message.
      WaterMarkLinearLayout waterMark = (WaterMarkLinearLayout) rootView;

      return new ActivityMyTabSortBinding((WaterMarkLinearLayout) rootView, tabList, title,
          waterMark);
    }
    // This is reached only by a break. For example, if tab_list is found but title is not, id
    // still holds R.id.title and the message names it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
