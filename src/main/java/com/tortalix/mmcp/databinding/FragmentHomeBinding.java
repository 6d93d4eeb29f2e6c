/*
 * Binds the fragment_home layout, whose root is a LinearLayout, to typed fields. inflate builds
 * the view tree and calls bind, which resolves fourteen child ids through od_2.a in a fixed order
 * and casts each result to its declared type. homeFirst is not looked up; it is the root itself. A
 * null result for any id stops bind with a NullPointerException naming that id, so a constructed
 * binding always has every field set.
 */
package com.tortalix.mmcp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.fragment.app.FragmentContainerView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.gms.internal.mlkit_vision_face_bundled.od_2;
import com.tortalix.mmcp.R;
import com.tortalix.mmcp.view.DisableNestScrollView;

/**
 * Built only through bind. The fields are final, so each binding refers to one inflated tree for
 * its whole life.
 */
public final class FragmentHomeBinding implements ViewBinding {
  /**
   * Same object as homeFirst; getRoot returns it.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FragmentContainerView fragmentContainer;

  /**
   * Taken from the root cast in bind, not from an id lookup.
   */
  @NonNull
  public final LinearLayout homeFirst;

  @NonNull
  public final TextView info;

  @NonNull
  public final TextView messageBt;

  @NonNull
  public final ViewPager2 messageContent;

  @NonNull
  public final AppCompatImageView messageIcon;

  @NonNull
  public final LinearLayout messageLl;

  @NonNull
  public final TextView name;

  @NonNull
  public final RecyclerView recycleHome;

  @NonNull
  public final AppCompatImageView scanIv;

  /**
   * Declared with the app's own DisableNestScrollView class, so the layout's R.id.scroll view must
   * be that class or the cast in bind fails.
   */
  @NonNull
  public final DisableNestScrollView scroll;

  @NonNull
  public final LinearLayoutCompat scrollLine;

  @NonNull
  public final AppCompatTextView switchTv;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView unReadCount;

  /**
   * Stores references only; the non-null guarantees come from the checks in bind.
   */
  private FragmentHomeBinding(@NonNull LinearLayout rootView,
      @NonNull FragmentContainerView fragmentContainer, @NonNull LinearLayout homeFirst,
      @NonNull TextView info, @NonNull TextView messageBt, @NonNull ViewPager2 messageContent,
      @NonNull AppCompatImageView messageIcon, @NonNull LinearLayout messageLl,
      @NonNull TextView name, @NonNull RecyclerView recycleHome, @NonNull AppCompatImageView scanIv,
      @NonNull DisableNestScrollView scroll, @NonNull LinearLayoutCompat scrollLine,
      @NonNull AppCompatTextView switchTv, @NonNull TextView title, @NonNull TextView unReadCount) {
    this.rootView = rootView;
    this.fragmentContainer = fragmentContainer;
    this.homeFirst = homeFirst;
    this.info = info;
    this.messageBt = messageBt;
    this.messageContent = messageContent;
    this.messageIcon = messageIcon;
    this.messageLl = messageLl;
    this.name = name;
    this.recycleHome = recycleHome;
    this.scanIv = scanIv;
    this.scroll = scroll;
    this.scrollLine = scrollLine;
    this.switchTv = switchTv;
    this.title = title;
    this.unReadCount = unReadCount;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attaching; the caller places the returned root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the return value is the layout's root. When attachToParent is
    // true, parent must be non-null because addView is called on it.
    View root = inflater.inflate(R.layout.fragment_home, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentHomeBinding bind(@NonNull View rootView) {
    // On a missing view, id still holds its id for the error message.
    int id;
    // Each id is stored before its lookup so that, after a break, the throw below can name it. For
    // example, if every view up to recycle_home exists but scan_iv does not, id is R.id.scan_iv
    // when the block exits.
    missingId: {
      id = R.id.fragment_container;
      FragmentContainerView fragmentContainer = (FragmentContainerView) od_2.a(id, rootView);
      if (fragmentContainer == null) {
        break missingId;
      }

      // homeFirst costs no lookup and cannot be null: it is rootView cast, which requires the root
      // to be a LinearLayout.
      LinearLayout homeFirst = (LinearLayout) rootView;

      id = R.id.info;
      TextView info = (TextView) od_2.a(id, rootView);
      if (info == null) {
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

      id = R.id.message_icon;
      AppCompatImageView messageIcon = (AppCompatImageView) od_2.a(id, rootView);
      if (messageIcon == null) {
        break missingId;
      }

      id = R.id.message_ll;
      LinearLayout messageLl = (LinearLayout) od_2.a(id, rootView);
      if (messageLl == null) {
        break missingId;
      }

      id = R.id.name;
      TextView name = (TextView) od_2.a(id, rootView);
      if (name == null) {
        break missingId;
      }

      id = R.id.recycle_home;
      RecyclerView recycleHome = (RecyclerView) od_2.a(id, rootView);
      if (recycleHome == null) {
        break missingId;
      }

      id = R.id.scan_iv;
      AppCompatImageView scanIv = (AppCompatImageView) od_2.a(id, rootView);
      if (scanIv == null) {
        break missingId;
      }

      id = R.id.scroll;
      // A view of another class under this id throws ClassCastException here instead of the
      // missing-view error.
      DisableNestScrollView scroll = (DisableNestScrollView) od_2.a(id, rootView);
      if (scroll == null) {
        break missingId;
      }

      id = R.id.scroll_line;
      LinearLayoutCompat scrollLine = (LinearLayoutCompat) od_2.a(id, rootView);
      if (scrollLine == null) {
        break missingId;
      }

      id = R.id.switch_tv;
      AppCompatTextView switchTv = (AppCompatTextView) od_2.a(id, rootView);
      if (switchTv == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = (TextView) od_2.a(id, rootView);
      if (title == null) {
        break missingId;
      }

      id = R.id.unReadCount;
      TextView unReadCount = (TextView) od_2.a(id, rootView);
      if (unReadCount == null) {
        break missingId;
      }

      // Reached only when all fourteen lookups returned non-null. rootView is passed twice, once
      // as the private root and once as homeFirst.
      return new FragmentHomeBinding((LinearLayout) rootView, fragmentContainer, homeFirst, info,
          messageBt, messageContent, messageIcon, messageLl, name, recycleHome, scanIv, scroll,
          scrollLine, switchTv, title, unReadCount);
    }
    // The name comes from the resources of rootView, in package:type/entry form.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown rather than returning null, so no caller receives a partly bound object.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
