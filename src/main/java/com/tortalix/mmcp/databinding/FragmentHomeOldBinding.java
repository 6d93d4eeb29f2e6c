/*
 * Binds the fragment_home_old layout, whose root is a LinearLayout, to six typed child views,
 * including a CustomBar from the base library. inflate creates the tree and calls bind. bind looks
 * up the ids through od_2.a in a fixed order and throws with the resource name of the first
 * missing one; otherwise the private constructor stores the root and the six views.
 */
package com.tortalix.mmcp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentContainerView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.gms.internal.mlkit_vision_face_bundled.od_2;
import com.tortalix.libbase.base.view.CustomBar;
import com.tortalix.mmcp.R;

/**
 * Unlike FragmentHomeBinding, no public field holds the root; only rootView refers to it, through
 * getRoot.
 */
public final class FragmentHomeOldBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CustomBar customBar;

  @NonNull
  public final FragmentContainerView fragmentContainer;

  @NonNull
  public final TextView messageBt;

  @NonNull
  public final ViewPager2 messageContent;

  @NonNull
  public final RecyclerView recycleHome;

  @NonNull
  public final TextView unReadCount;

  private FragmentHomeOldBinding(@NonNull LinearLayout rootView, @NonNull CustomBar customBar,
      @NonNull FragmentContainerView fragmentContainer, @NonNull TextView messageBt,
      @NonNull ViewPager2 messageContent, @NonNull RecyclerView recycleHome,
      @NonNull TextView unReadCount) {
    this.rootView = rootView;
    this.customBar = customBar;
    this.fragmentContainer = fragmentContainer;
    this.messageBt = messageBt;
    this.messageContent = messageContent;
    this.recycleHome = recycleHome;
    this.unReadCount = unReadCount;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentHomeOldBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentHomeOldBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false, so the return value is the layout's root. A true attachToParent
    // needs a non-null parent for addView.
    View root = inflater.inflate(R.layout.fragment_home_old, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentHomeOldBinding bind(@NonNull View rootView) {
    // On a missing view, id still holds its id for the error message.
    int id;
    // A null lookup breaks out with id still set, so the throw reports it. For example, a layout
    // without custom_bar fails on the first check, before any other id is tried.
    missingId: {
      id = R.id.custom_bar;
      // The cast requires the custom_bar view to be a CustomBar; another type throws
      // ClassCastException instead of the missing-view error.
      CustomBar customBar = (CustomBar) od_2.a(id, rootView);
      if (customBar == null) {
        break missingId;
      }

      id = R.id.fragment_container;
      FragmentContainerView fragmentContainer = (FragmentContainerView) od_2.a(id, rootView);
      if (fragmentContainer == null) {
        break missingId;
      }

      id = R.id.message_bt;
      TextView messageBt = (TextView) od_2.a(id, rootView);
      if (messageBt == null) {
        break missingId;
      }

      id = R.id.message_content;
      ViewPager2 messageContent = (ViewPager2) od_2.a(id, rootView);
      if (messageContent == null) {
        break missingId;
      }

      id = R.id.recycle_home;
      RecyclerView recycleHome = (RecyclerView) od_2.a(id, rootView);
      if (recycleHome == null) {
        break missingId;
      }

      id = R.id.unReadCount;
      TextView unReadCount = (TextView) od_2.a(id, rootView);
      if (unReadCount == null) {
        break missingId;
      }

      // Reached only after all six lookups are non-null; the cast of rootView requires a
      // LinearLayout root.
      return new FragmentHomeOldBinding((LinearLayout) rootView, customBar, fragmentContainer,
          messageBt, messageContent, recycleHome, unReadCount);
    }
    // getResourceName gives the id in package:type/entry form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
