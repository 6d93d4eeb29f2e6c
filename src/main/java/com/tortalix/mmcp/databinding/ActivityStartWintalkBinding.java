/*
 * Wraps the activity_start_wintalk layout, whose root is a ConstraintLayout, in an object with
 * sixteen final fields, one for each required child view. Creation goes through inflate and then
 * bind, or straight to bind with an existing root. bind walks the sixteen ids in a fixed order
 * from back to title, casts each found view to its field type, and builds the binding only after
 * all sixteen are present. A missing id ends the walk at once, so later ids are never looked up.
 * It then throws a NullPointerException whose message carries that id's resource name.
 */
package com.tortalix.mmcp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.viewbinding.ViewBindings;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.checkbox.MaterialCheckBox;
import com.tortalix.mmcp.R;

import androidx.viewbinding.ViewBinding;

public final class ActivityStartWintalkBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView back;

  @NonNull
  public final View divider;

  /**
   * bind casts this to MaterialCheckBox, so the layout element with id is_ble must be that class
   * or a subclass.
   */
  @NonNull
  public final MaterialCheckBox isBle;

  @NonNull
  public final AppCompatImageView loading1;

  @NonNull
  public final TextView loading2;

  @NonNull
  public final TextView research;

  /**
   * Requires a ListView element with id result_list; bind throws if it is absent or of another
   * type.
   */
  @NonNull
  public final ListView resultList;

  @NonNull
  public final AppCompatImageView searchIg;

  @NonNull
  public final LinearLayout searchLl;

  @NonNull
  public final AppCompatImageView searchResult;

  @NonNull
  public final TextView searchTip;

  @NonNull
  public final LinearLayout startLl;

  /**
   * bind casts this to MaterialButton, so any element under submit_tv that is not a MaterialButton
   * fails with ClassCastException.
   */
  @NonNull
  public final MaterialButton submitTv;

  @NonNull
  public final TextView tip;

  @NonNull
  public final TextView tip1;

  @NonNull
  public final TextView title;

  /**
   * Seventeen parameters: the root first, then the children in the order bind looks them up. The
   * call at the end of bind must list them the same way, because several share a type, such as
   * tip, tip1 and title, and a swap between them would still compile.
   */
  private ActivityStartWintalkBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView back, @NonNull View divider, @NonNull MaterialCheckBox isBle,
      @NonNull AppCompatImageView loading1, @NonNull TextView loading2, @NonNull TextView research,
      @NonNull ListView resultList, @NonNull AppCompatImageView searchIg,
      @NonNull LinearLayout searchLl, @NonNull AppCompatImageView searchResult,
      @NonNull TextView searchTip, @NonNull LinearLayout startLl, @NonNull MaterialButton submitTv,
      @NonNull TextView tip, @NonNull TextView tip1, @NonNull TextView title) {
    this.rootView = rootView;
    this.back = back;
    this.divider = divider;
    this.isBle = isBle;
    this.loading1 = loading1;
    this.loading2 = loading2;
    this.research = research;
    this.resultList = resultList;
    this.searchIg = searchIg;
    this.searchLl = searchLl;
    this.searchResult = searchResult;
    this.searchTip = searchTip;
    this.startLl = startLl;
    this.submitTv = submitTv;
    this.tip = tip;
    this.tip1 = tip1;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityStartWintalkBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for a detached root with no parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityStartWintalkBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params here. The addView below does the attaching and
    // throws if attachToParent is true while parent is null.
    View root = inflater.inflate(R.layout.activity_start_wintalk, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityStartWintalkBinding bind(@NonNull View rootView) {
    int id;
    // Example: with back, divider and is_ble present but loading_1 absent, id holds R.id.loading_1
    // when the break jumps past the return, and the remaining twelve lookups are skipped.
    missingId: {
      id = R.id.back;
      AppCompatImageView back = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (back == null) {
        break missingId;
      }

      id = R.id.divider;
      // Untyped lookup: a view of any type with id divider satisfies this step.
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.is_ble;
      MaterialCheckBox isBle = (MaterialCheckBox) ViewBindings.findChildViewById(rootView, id);
      if (isBle == null) {
        break missingId;
      }

      id = R.id.loading_1;
      AppCompatImageView loading1 = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (loading1 == null) {
        break missingId;
      }

      id = R.id.loading_2;
      TextView loading2 = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (loading2 == null) {
        break missingId;
      }

      id = R.id.research;
      TextView research = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (research == null) {
        break missingId;
      }

      id = R.id.result_list;
      ListView resultList = (ListView) ViewBindings.findChildViewById(rootView, id);
      if (resultList == null) {
        break missingId;
      }

      id = R.id.search_ig;
      AppCompatImageView searchIg = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (searchIg == null) {
        break missingId;
      }

      id = R.id.search_ll;
      LinearLayout searchLl = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (searchLl == null) {
        break missingId;
      }

      id = R.id.search_result;
      AppCompatImageView searchResult = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (searchResult == null) {
        break missingId;
      }

      id = R.id.search_tip;
      TextView searchTip = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (searchTip == null) {
        break missingId;
      }

      id = R.id.start_ll;
      LinearLayout startLl = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (startLl == null) {
        break missingId;
      }

      id = R.id.submit_tv;
      MaterialButton submitTv = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (submitTv == null) {
        break missingId;
      }

      id = R.id.tip;
      TextView tip = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tip == null) {
        break missingId;
      }

      id = R.id.tip1;
      TextView tip1 = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tip1 == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The root cast requires the layout's top element to be a ConstraintLayout or a subclass.
      return new ActivityStartWintalkBinding((ConstraintLayout) rootView, back, divider, isBle,
          loading1, loading2, research, resultList, searchIg, searchLl, searchResult, searchTip,
          startLl, submitTv, tip, tip1, title);
    }
    // Only reached after a break, so id is the id whose lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
