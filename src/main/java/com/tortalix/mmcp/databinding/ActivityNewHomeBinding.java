/*
 * Binds the fifteen child views of the activity_new_home layout to typed fields. They include a
 * fragment container, a scroll view of type DisableNestScrollView, a list, a ViewFlipper, and
 * several text, image and layout views. The inflate overloads inflate the layout and pass the root
 * to bind. bind resolves every id under that root in the order written and builds the instance
 * only when all fifteen are present. The root must be a ConstraintLayout. Any missing id ends
 * binding with a NullPointerException naming the first one not found, so a partly bound instance
 * is never returned.
 */
package com.tortalix.mmcp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.recyclerview.widget.RecyclerView;

import androidx.viewbinding.ViewBinding;

import androidx.viewbinding.ViewBindings;
import com.tortalix.mmcp.R;
import com.tortalix.mmcp.view.DisableNestScrollView;

/**
 * Instances come only from bind, through the private constructor, and each one holds references to
 * all fifteen bound views plus the root.
 */
public final class ActivityNewHomeBinding implements ViewBinding {
  @NonNull
  public final FragmentContainerView fragmentContainer;

  @NonNull
  public final TextView info;

  @NonNull
  public final TextView messageBt;

  @NonNull
  public final ViewFlipper messageContent;

  @NonNull
  public final AppCompatImageView messageIcon;

  @NonNull
  public final ConstraintLayout messageLl;

  @NonNull
  public final TextView name;

  @NonNull
  public final RecyclerView recycleHome;

  @NonNull
  public final AppCompatImageView scanIv;

  @NonNull
  public final DisableNestScrollView scroll;

  @NonNull
  public final LinearLayout scrollLine;

  @NonNull
  public final AppCompatTextView switchTv;

  @NonNull
  public final TextView title;

  @NonNull
  public final ConstraintLayout titleLl;

  @NonNull
  public final TextView unReadCount;

  /**
   * Unlike messageLl and titleLl, which are ConstraintLayout children found by id, this is the
   * view passed to bind and is not looked up.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The parameters are positional and several share a type, so swapped arguments would still
   * compile. The order here must match the call at the end of bind.
   */
  private ActivityNewHomeBinding(@NonNull ConstraintLayout rootView,
      @NonNull FragmentContainerView fragmentContainer, @NonNull TextView info,
      @NonNull TextView messageBt, @NonNull ViewFlipper messageContent,
      @NonNull AppCompatImageView messageIcon, @NonNull ConstraintLayout messageLl,
      @NonNull TextView name, @NonNull RecyclerView recycleHome,
      @NonNull AppCompatImageView scanIv, @NonNull DisableNestScrollView scroll,
      @NonNull LinearLayout scrollLine, @NonNull AppCompatTextView switchTv,
      @NonNull TextView title, @NonNull ConstraintLayout titleLl, @NonNull TextView unReadCount) {
    this.rootView = rootView;
    this.fragmentContainer = fragmentContainer;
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
    this.titleLl = titleLl;
    this.unReadCount = unReadCount;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityNewHomeBinding inflate(@NonNull LayoutInflater inflater) {
    // This delegates with no parent and no attach, so the caller must place getRoot into a view
    // hierarchy itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityNewHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is passed as false even when attachToParent is true, and the view is added by hand
    // afterwards. This way bind always receives the inflated layout root, which inflate would not
    // return if it attached the view to the parent.
    View root = inflater.inflate(R.layout.activity_new_home, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityNewHomeBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.fragment_container;
      // fragment_container is checked first. If it is absent, no further lookups run and the error
      // names it.
      FragmentContainerView fragmentContainer =
          (FragmentContainerView) ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }

      id = R.id.info;
      TextView info = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (info == null) {
        break missingId;
      }

      id = R.id.message_bt;
      TextView messageBt = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (messageBt == null) {
        break missingId;
      }

      id = R.id.message_content;
      ViewFlipper messageContent = (ViewFlipper) ViewBindings.findChildViewById(rootView, id);
      if (messageContent == null) {
        break missingId;
      }

      id = R.id.message_icon;
      AppCompatImageView messageIcon = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (messageIcon == null) {
        break missingId;
      }

      id = R.id.message_ll;
      ConstraintLayout messageLl = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (messageLl == null) {
        break missingId;
      }

      id = R.id.name;
      TextView name = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      id = R.id.recycle_home;
      RecyclerView recycleHome = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (recycleHome == null) {
        break missingId;
      }

      id = R.id.scan_iv;
      AppCompatImageView scanIv = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (scanIv == null) {
        break missingId;
      }

      id = R.id.scroll;
      // The cast is to DisableNestScrollView. A view of another type with this id throws a
      // ClassCastException here rather than the missing-view exception.
      DisableNestScrollView scroll = (DisableNestScrollView) ViewBindings.findChildViewById(rootView, id);
      if (scroll == null) {
        break missingId;
      }

      id = R.id.scroll_line;
      LinearLayout scrollLine = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (scrollLine == null) {
        break missingId;
      }

      id = R.id.switch_tv;
      AppCompatTextView switchTv = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (switchTv == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.title_ll;
      ConstraintLayout titleLl = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (titleLl == null) {
        break missingId;
      }

      // This is the last check, so its absence is reported only when all fourteen earlier ids were
      // found.
      id = R.id.unReadCount;
      TextView unReadCount = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (unReadCount == null) {
        break missingId;
      }

      // The argument order follows the constructor exactly, and all fifteen views are non-null at
      // this point.
      return new ActivityNewHomeBinding((ConstraintLayout) rootView, fragmentContainer, info,
          messageBt, messageContent, messageIcon, messageLl, name, recycleHome, scanIv, scroll,
          scrollLine, switchTv, title, titleLl, unReadCount);
    }
    // For example, if message_bt is missing, id holds R.id.message_bt at the break. The message is
    // then the prefix joined to that id's full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
