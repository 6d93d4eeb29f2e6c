/*
 * Binds the log screen layout to typed fields: a LinearLayout root with a CustomBar, a ViewPager2
 * and a TabLayout. inflate creates the view tree and delegates to bind. bind resolves the three
 * children by id and throws a NullPointerException naming the first one it cannot find.
 */
package com.tortalix.mmcp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewpager2.widget.ViewPager2;

import androidx.viewbinding.ViewBindings;
import com.google.android.material.tabs.TabLayout;
import com.tortalix.libbase.base.view.CustomBar;
import com.tortalix.mmcp.R;

public final class ActivityLogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CustomBar customBar;

  @NonNull
  public final ViewPager2 mainLayout;

  @NonNull
  public final TabLayout tabLayout;

  private ActivityLogBinding(@NonNull LinearLayout rootView, @NonNull CustomBar customBar,
      @NonNull ViewPager2 mainLayout, @NonNull TabLayout tabLayout) {
    this.rootView = rootView;
    this.customBar = customBar;
    this.mainLayout = mainLayout;
    this.tabLayout = tabLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating unattached keeps the return value as the layout root while parent still shapes its
    // layout params. The manual addView then requires a non-null parent when attachToParent is
    // true.
    View root = inflater.inflate(R.layout.activity_log, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLogBinding bind(@NonNull View rootView) {
    int id;
    // The order is custom_bar, main_layout, tab_layout. id is set before each search, so a break
    // leaves it naming the missing view. For example, a layout without tab_layout reports that id
    // after the first two lookups succeed.
    missingId: {
      id = R.id.custom_bar;
      CustomBar customBar = (CustomBar) ViewBindings.findChildViewById(rootView, id);
      if (customBar == null) {
        break missingId;
      }

      id = R.id.main_layout;
      ViewPager2 mainLayout = (ViewPager2) ViewBindings.findChildViewById(rootView, id);
      if (mainLayout == null) {
        break missingId;
      }

      id = R.id.tab_layout;
      TabLayout tabLayout = (TabLayout) ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      // The root cast requires a LinearLayout, and the child casts require each id to resolve to
      // the declared widget type. Any mismatch throws ClassCastException instead.
      return new ActivityLogBinding((LinearLayout) rootView, customBar, mainLayout, tabLayout);
    }
    // Only reached by a break. It converts the numeric id to its resource name so the exception
    // identifies the absent view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
