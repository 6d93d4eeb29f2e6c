/*
 * Binds the fragment_address_list layout, a FrameLayout root, to nine typed child views, among
 * them a custom bar, a list, a search field and an empty-state text. Both inflate overloads
 * inflate the layout detached and pass it to bind. bind looks up each required id in a fixed
 * order, and only after every lookup succeeds does it build the instance. A missing view becomes a
 * NullPointerException that names its resource.
 */
package com.tortalix.mmcp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tortalix.libbase.base.view.CustomBar;
import com.tortalix.mmcp.R;

public final class FragmentAddressListBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Unlike the root, this LinearLayoutCompat is a separate descendant found by the a_root id.
   */
  @NonNull
  public final LinearLayoutCompat aRoot;

  @NonNull
  public final TextView back;

  @NonNull
  public final CustomBar customBar;

  @NonNull
  public final TextView emptyView;

  @NonNull
  public final ListView list;

  @NonNull
  public final TextView mainTitle;

  @NonNull
  public final TextView search;

  /**
   * An EditText, while search next to it is declared as a plain TextView.
   */
  @NonNull
  public final EditText searchEdit;

  @NonNull
  public final LinearLayout searchLl;

  private FragmentAddressListBinding(@NonNull FrameLayout rootView,
      @NonNull LinearLayoutCompat aRoot, @NonNull TextView back, @NonNull CustomBar customBar,
      @NonNull TextView emptyView, @NonNull ListView list, @NonNull TextView mainTitle,
      @NonNull TextView search, @NonNull EditText searchEdit, @NonNull LinearLayout searchLl) {
    this.rootView = rootView;
    this.aRoot = aRoot;
    this.back = back;
    this.customBar = customBar;
    this.emptyView = emptyView;
    this.list = list;
    this.mainTitle = mainTitle;
    this.search = search;
    this.searchEdit = searchEdit;
    this.searchLl = searchLl;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAddressListBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflating with a null parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAddressListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached and attaches only on request, so attachToParent true requires a non-null
    // parent or addView throws.
    View root = inflater.inflate(R.layout.fragment_address_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAddressListBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // The nine lookups run from a_root to search_ll, each setting id first. If the first six
    // succeed but search is absent, the block exits with id equal to R.id.search, and search_edit
    // and search_ll are never searched.
    missingId: {
      id = R.id.a_root;
      LinearLayoutCompat aRoot = ViewBindings.findChildViewById(rootView, id);
      if (aRoot == null) {
        break missingId;
      }

      id = R.id.back;
      TextView back = ViewBindings.findChildViewById(rootView, id);
      if (back == null) {
        break missingId;
      }

      id = R.id.custom_bar;
      CustomBar customBar = ViewBindings.findChildViewById(rootView, id);
      if (customBar == null) {
        break missingId;
      }

      id = R.id.empty_view;
      TextView emptyView = ViewBindings.findChildViewById(rootView, id);
      if (emptyView == null) {
        break missingId;
      }

      id = R.id.list;
      ListView list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      id = R.id.main_title;
      TextView mainTitle = ViewBindings.findChildViewById(rootView, id);
      if (mainTitle == null) {
        break missingId;
      }

      id = R.id.search;
      TextView search = ViewBindings.findChildViewById(rootView, id);
      if (search == null) {
        break missingId;
      }

      id = R.id.search_edit;
      EditText searchEdit = ViewBindings.findChildViewById(rootView, id);
      if (searchEdit == null) {
        break missingId;
      }

      id = R.id.search_ll;
      LinearLayout searchLl = ViewBindings.findChildViewById(rootView, id);
      if (searchLl == null) {
        break missingId;
      }

      // The arguments must follow the constructor's order, because several of them are TextViews.
      // The root cast throws ClassCastException if the root is not a FrameLayout.
      return new FragmentAddressListBinding((FrameLayout) rootView, aRoot, back, customBar,
          emptyView, list, mainTitle, search, searchEdit, searchLl);
    }
    // Resolves the id of the failed lookup to its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
