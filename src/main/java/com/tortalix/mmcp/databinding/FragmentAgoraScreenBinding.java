/*
 * Gives typed references to the views of the fragment_agora_screen layout. An inflate overload
 * inflates the layout and hands its root to bind. bind looks up each required child by id in a
 * fixed order, casts it to its declared type and passes all of them to the private constructor. If
 * any lookup returns null, bind stops at that view and throws with its resource name, so a binding
 * is only ever built with every field set. The root view fills both the root field and the value
 * getRoot returns.
 */
package com.tortalix.mmcp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;

import androidx.viewbinding.ViewBindings;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.tortalix.mmcp.R;

/**
 * Instances come only from bind, since the constructor is private. All fields are final and
 * assigned once, so a binding keeps pointing at the views of one inflated tree.
 */
public final class FragmentAgoraScreenBinding implements ViewBinding {
  /**
   * The top view of the tree, returned by getRoot; it is the same object as the public root field.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView audioTv;

  @NonNull
  public final FrameLayout board;

  @NonNull
  public final AppCompatImageView close;

  @NonNull
  public final TextView content;

  @NonNull
  public final LinearLayoutCompat controllLl;

  @NonNull
  public final TextView documentTv;

  @NonNull
  public final FrameLayout flBig;

  @NonNull
  public final FrameLayout flSmall;

  @NonNull
  public final AppCompatImageView flSmallAudioIv;

  @NonNull
  public final TextView flSmallName;

  @NonNull
  public final TextView leave;

  @NonNull
  public final TextView moreTv;

  /**
   * Same object as rootView, taken from the cast of the view passed to bind rather than looked up
   * by id.
   */
  @NonNull
  public final ConstraintLayout root;

  @NonNull
  public final HorizontalScrollView scroll;

  @NonNull
  public final LinearLayoutCompat scrollLl;

  @NonNull
  public final AppCompatImageView scrollUp;

  @NonNull
  public final TextView shareTv;

  @NonNull
  public final FloatingActionButton swapCamera;

  @NonNull
  public final TextView time;

  @NonNull
  public final ConstraintLayout title;

  @NonNull
  public final LinearLayout uidContainer;

  @NonNull
  public final TextView videoTv;

  @NonNull
  public final FrameLayout webDialog;

  /**
   * A ConstraintLayout helper rather than a container: setting its visibility changes the views it
   * references, not a subtree of its own.
   */
  @NonNull
  public final Group webDialogGroup;

  /**
   * Only stores its arguments; bind has already checked each of them for null, which is what backs
   * the NonNull markings.
   */
  private FragmentAgoraScreenBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView audioTv, @NonNull FrameLayout board, @NonNull AppCompatImageView close,
      @NonNull TextView content, @NonNull LinearLayoutCompat controllLl,
      @NonNull TextView documentTv, @NonNull FrameLayout flBig, @NonNull FrameLayout flSmall,
      @NonNull AppCompatImageView flSmallAudioIv, @NonNull TextView flSmallName,
      @NonNull TextView leave, @NonNull TextView moreTv, @NonNull ConstraintLayout root,
      @NonNull HorizontalScrollView scroll, @NonNull LinearLayoutCompat scrollLl,
      @NonNull AppCompatImageView scrollUp, @NonNull TextView shareTv,
      @NonNull FloatingActionButton swapCamera, @NonNull TextView time,
      @NonNull ConstraintLayout title, @NonNull LinearLayout uidContainer,
      @NonNull TextView videoTv, @NonNull FrameLayout webDialog,
      @NonNull Group webDialogGroup) {
    this.rootView = rootView;
    this.audioTv = audioTv;
    this.board = board;
    this.close = close;
    this.content = content;
    this.controllLl = controllLl;
    this.documentTv = documentTv;
    this.flBig = flBig;
    this.flSmall = flSmall;
    this.flSmallAudioIv = flSmallAudioIv;
    this.flSmallName = flSmallName;
    this.leave = leave;
    this.moreTv = moreTv;
    this.root = root;
    this.scroll = scroll;
    this.scrollLl = scrollLl;
    this.scrollUp = scrollUp;
    this.shareTv = shareTv;
    this.swapCamera = swapCamera;
    this.time = time;
    this.title = title;
    this.uidContainer = uidContainer;
    this.videoTv = videoTv;
    this.webDialog = webDialog;
    this.webDialogGroup = webDialogGroup;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the ConstraintLayout that bind received, so the caller can place the whole tree.
    return rootView;
  }

  @NonNull
  public static FragmentAgoraScreenBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attaching, so the caller must attach the returned root
    // itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAgoraScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here. A non-null parent still lets the inflater build layout
    // params for that parent, and attaching is done explicitly below so the layout's own root is
    // what reaches bind.
    View root = inflater.inflate(R.layout.fragment_agora_screen, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAgoraScreenBinding bind(@NonNull View rootView) {
    // On a missing view, id still holds its id for the error message.
    int id;
    // Each lookup sets id first and breaks out of this block on null, skipping the return so
    // control reaches the throw below. The first missing view in this order is the one reported.
    // For example, with audio_tv present and board absent, id is R.id.board when the block ends.
    missingId: {
      id = R.id.audio_tv;
      // ViewBindings.findChildViewById searches the views under rootView, not rootView itself. The
      // cast assumes this id sits on a TextView; any other type throws ClassCastException here
      // instead of the missing-view error.
      TextView audioTv = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (audioTv == null) {
        break missingId;
      }

      id = R.id.board;
      FrameLayout board = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (board == null) {
        break missingId;
      }

      id = R.id.close;
      AppCompatImageView close = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (close == null) {
        break missingId;
      }

      id = R.id.content;
      TextView content = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = R.id.controll_ll;
      LinearLayoutCompat controllLl = (LinearLayoutCompat) ViewBindings.findChildViewById(rootView, id);
      if (controllLl == null) {
        break missingId;
      }

      id = R.id.document_tv;
      TextView documentTv = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (documentTv == null) {
        break missingId;
      }

      id = R.id.fl_big;
      FrameLayout flBig = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (flBig == null) {
        break missingId;
      }

      id = R.id.fl_small;
      FrameLayout flSmall = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (flSmall == null) {
        break missingId;
      }

      id = R.id.fl_small_audio_iv;
      AppCompatImageView flSmallAudioIv = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (flSmallAudioIv == null) {
        break missingId;
      }

      id = R.id.fl_small_name;
      TextView flSmallName = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (flSmallName == null) {
        break missingId;
      }

      id = R.id.leave;
      TextView leave = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (leave == null) {
        break missingId;
      }

      id = R.id.more_tv;
      TextView moreTv = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (moreTv == null) {
        break missingId;
      }

      // The root needs no lookup: rootView is cast directly, so bind requires a ConstraintLayout
      // root, and the constructor call below casts it again.
      ConstraintLayout root = (ConstraintLayout) rootView;

      id = R.id.scroll;
      HorizontalScrollView scroll = (HorizontalScrollView) ViewBindings.findChildViewById(rootView, id);
      if (scroll == null) {
        break missingId;
      }

      id = R.id.scroll_ll;
      LinearLayoutCompat scrollLl = (LinearLayoutCompat) ViewBindings.findChildViewById(rootView, id);
      if (scrollLl == null) {
        break missingId;
      }

      id = R.id.scroll_up;
      AppCompatImageView scrollUp = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (scrollUp == null) {
        break missingId;
      }

      id = R.id.share_tv;
      TextView shareTv = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (shareTv == null) {
        break missingId;
      }

      id = R.id.swap_camera;
      FloatingActionButton swapCamera = (FloatingActionButton) ViewBindings.findChildViewById(rootView, id);
      if (swapCamera == null) {
        break missingId;
      }

      id = R.id.time;
      TextView time = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (time == null) {
        break missingId;
      }

      // A nested ConstraintLayout found by id, separate from the root ConstraintLayout.
      id = R.id.title;
      ConstraintLayout title = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.uid_container;
      LinearLayout uidContainer = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (uidContainer == null) {
        break missingId;
      }

      id = R.id.video_tv;
      TextView videoTv = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (videoTv == null) {
        break missingId;
      }

      id = R.id.web_dialog;
      FrameLayout webDialog = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (webDialog == null) {
        break missingId;
      }

      id = R.id.web_dialog_group;
      Group webDialogGroup = (Group) ViewBindings.findChildViewById(rootView, id);
      if (webDialogGroup == null) {
        break missingId;
      }

      // Reached only when all 23 lookups above returned non-null.
      return new FragmentAgoraScreenBinding((ConstraintLayout) rootView, audioTv, board, close,
          content, controllLl, documentTv, flBig, flSmall, flSmallAudioIv, flSmallName, leave,
          moreTv, root, scroll, scrollLl, scrollUp, shareTv, swapCamera, time, title, uidContainer,
          videoTv, webDialog, webDialogGroup);
    }
    // getResourceName turns the id into its package:type/entry name, so in the worked case above
    // the message ends in id/board.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown instead of returning null, so callers never receive a partly bound object.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
