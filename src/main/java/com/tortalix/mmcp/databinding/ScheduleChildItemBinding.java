/*
 * Keeps direct references to the views of the schedule_child_item layout so callers can reach them
 * without repeated lookups. Both inflate overloads build the layout tree and pass its root to
 * bind. bind finds the twenty-six required child views in a fixed order and hands them, with the
 * root, to the private constructor. A caller that already holds an inflated view can call bind
 * directly. Every reference is final and set once, and a missing child makes bind throw rather
 * than return a partly filled binding.
 */
package com.tortalix.mmcp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;

import androidx.viewbinding.ViewBindings;
import com.tortalix.mmcp.R;

/**
 * getRoot returns the ConstraintLayout root, so bind accepts only a root of that type; any other
 * root fails the cast in bind with ClassCastException.
 */
public final class ScheduleChildItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * This is a ConstraintLayout Barrier, a helper that draws nothing and lines up against the edge
   * of the views it references; it is exposed like any other child.
   */
  @NonNull
  public final Barrier barrier;

  @NonNull
  public final CardView card;

  @NonNull
  public final AppCompatImageView icon;

  @NonNull
  public final TextView loadMessage;

  @NonNull
  public final LinearLayout loadingLl;

  @NonNull
  public final TextView memorandumContent;

  /**
   * This is a ConstraintLayout Group rather than a container: it has no children of its own, and
   * setting its visibility applies to the views the layout lists under it.
   */
  @NonNull
  public final Group memorandumLl;

  @NonNull
  public final ProgressBar process;

  @NonNull
  public final TextView tv1Content;

  /**
   * The six tvN rows follow one pattern: a Group, a title TextView and a content TextView. The
   * layout file, not this class, decides which views each Group covers.
   */
  @NonNull
  public final Group tv1Ll;

  @NonNull
  public final TextView tv1Title;

  @NonNull
  public final TextView tv2Content;

  @NonNull
  public final Group tv2Ll;

  @NonNull
  public final TextView tv2Title;

  @NonNull
  public final TextView tv3Content;

  @NonNull
  public final Group tv3Ll;

  @NonNull
  public final TextView tv3Title;

  @NonNull
  public final TextView tv4Content;

  @NonNull
  public final Group tv4Ll;

  @NonNull
  public final TextView tv4Title;

  @NonNull
  public final TextView tv5Content;

  @NonNull
  public final Group tv5Ll;

  @NonNull
  public final TextView tv5Title;

  @NonNull
  public final TextView tv6Content;

  @NonNull
  public final Group tv6Ll;

  @NonNull
  public final TextView tv6Title;

  /**
   * The constructor is private so instances come only from bind, which has already null-checked
   * every argument.
   */
  private ScheduleChildItemBinding(@NonNull ConstraintLayout rootView, @NonNull Barrier barrier,
      @NonNull CardView card, @NonNull AppCompatImageView icon, @NonNull TextView loadMessage,
      @NonNull LinearLayout loadingLl, @NonNull TextView memorandumContent,
      @NonNull Group memorandumLl, @NonNull ProgressBar process, @NonNull TextView tv1Content,
      @NonNull Group tv1Ll, @NonNull TextView tv1Title, @NonNull TextView tv2Content,
      @NonNull Group tv2Ll, @NonNull TextView tv2Title, @NonNull TextView tv3Content,
      @NonNull Group tv3Ll, @NonNull TextView tv3Title, @NonNull TextView tv4Content,
      @NonNull Group tv4Ll, @NonNull TextView tv4Title, @NonNull TextView tv5Content,
      @NonNull Group tv5Ll, @NonNull TextView tv5Title, @NonNull TextView tv6Content,
      @NonNull Group tv6Ll, @NonNull TextView tv6Title) {
    this.rootView = rootView;
    this.barrier = barrier;
    this.card = card;
    this.icon = icon;
    this.loadMessage = loadMessage;
    this.loadingLl = loadingLl;
    this.memorandumContent = memorandumContent;
    this.memorandumLl = memorandumLl;
    this.process = process;
    this.tv1Content = tv1Content;
    this.tv1Ll = tv1Ll;
    this.tv1Title = tv1Title;
    this.tv2Content = tv2Content;
    this.tv2Ll = tv2Ll;
    this.tv2Title = tv2Title;
    this.tv3Content = tv3Content;
    this.tv3Ll = tv3Ll;
    this.tv3Title = tv3Title;
    this.tv4Content = tv4Content;
    this.tv4Ll = tv4Ll;
    this.tv4Title = tv4Title;
    this.tv5Content = tv5Content;
    this.tv5Ll = tv5Ll;
    this.tv5Title = tv5Title;
    this.tv6Content = tv6Content;
    this.tv6Ll = tv6Ll;
    this.tv6Title = tv6Title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflating with no parent means the layout params written on the root in XML are not resolved
   * against any parent, and nothing is attached.
   */
  @NonNull
  public static ScheduleChildItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ScheduleChildItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is passed to the inflater as false, and attaching happens through addView
    // below. Passing parent still lets the inflater build the root's layout params from it.
    View root = inflater.inflate(R.layout.schedule_child_item, parent, false);
    // When attachToParent is true, parent must be non-null, or addView throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after the attach, so a failed lookup throws while the root is already added to
    // parent.
    return bind(root);
  }

  /**
   * bind works on any already inflated tree. Lookups run in field order and stop at the first
   * null, so if both card and icon are missing, the error names card only.
   */
  @NonNull
  public static ScheduleChildItemBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its ID kept for the error message.
    int id;
    missingId: {
      id = R.id.barrier;
      // Each result is cast to its declared type. A view with the right ID but another class fails
      // here with ClassCastException instead of the missing-view error.
      Barrier barrier = (Barrier) ViewBindings.findChildViewById(rootView, id);
      if (barrier == null) {
        break missingId;
      }

      id = R.id.card;
      CardView card = (CardView) ViewBindings.findChildViewById(rootView, id);
      if (card == null) {
        break missingId;
      }

      id = R.id.icon;
      AppCompatImageView icon = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.load_message;
      TextView loadMessage = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (loadMessage == null) {
        break missingId;
      }

      id = R.id.loading_ll;
      LinearLayout loadingLl = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (loadingLl == null) {
        break missingId;
      }

      id = R.id.memorandum_content;
      TextView memorandumContent = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (memorandumContent == null) {
        break missingId;
      }

      id = R.id.memorandum_ll;
      Group memorandumLl = (Group) ViewBindings.findChildViewById(rootView, id);
      if (memorandumLl == null) {
        break missingId;
      }

      id = R.id.process;
      ProgressBar process = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
      if (process == null) {
        break missingId;
      }

      id = R.id.tv1_content;
      TextView tv1Content = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tv1Content == null) {
        break missingId;
      }

      id = R.id.tv1_ll;
      Group tv1Ll = (Group) ViewBindings.findChildViewById(rootView, id);
      if (tv1Ll == null) {
        break missingId;
      }

      id = R.id.tv1_title;
      TextView tv1Title = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tv1Title == null) {
        break missingId;
      }

      id = R.id.tv2_content;
      TextView tv2Content = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tv2Content == null) {
        break missingId;
      }

      id = R.id.tv2_ll;
      Group tv2Ll = (Group) ViewBindings.findChildViewById(rootView, id);
      if (tv2Ll == null) {
        break missingId;
      }

      id = R.id.tv2_title;
      TextView tv2Title = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tv2Title == null) {
        break missingId;
      }

      id = R.id.tv3_content;
      TextView tv3Content = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tv3Content == null) {
        break missingId;
      }

      id = R.id.tv3_ll;
      Group tv3Ll = (Group) ViewBindings.findChildViewById(rootView, id);
      if (tv3Ll == null) {
        break missingId;
      }

      id = R.id.tv3_title;
      TextView tv3Title = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tv3Title == null) {
        break missingId;
      }

      id = R.id.tv4_content;
      TextView tv4Content = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tv4Content == null) {
        break missingId;
      }

      id = R.id.tv4_ll;
      Group tv4Ll = (Group) ViewBindings.findChildViewById(rootView, id);
      if (tv4Ll == null) {
        break missingId;
      }

      id = R.id.tv4_title;
      TextView tv4Title = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tv4Title == null) {
        break missingId;
      }

      id = R.id.tv5_content;
      TextView tv5Content = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tv5Content == null) {
        break missingId;
      }

      id = R.id.tv5_ll;
      Group tv5Ll = (Group) ViewBindings.findChildViewById(rootView, id);
      if (tv5Ll == null) {
        break missingId;
      }

      id = R.id.tv5_title;
      TextView tv5Title = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tv5Title == null) {
        break missingId;
      }

      id = R.id.tv6_content;
      TextView tv6Content = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tv6Content == null) {
        break missingId;
      }

      id = R.id.tv6_ll;
      Group tv6Ll = (Group) ViewBindings.findChildViewById(rootView, id);
      if (tv6Ll == null) {
        break missingId;
      }

      id = R.id.tv6_title;
      TextView tv6Title = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tv6Title == null) {
        break missingId;
      }

      // This line is reached only when all twenty-six lookups return a view; the cast requires the
      // root itself to be a ConstraintLayout.
      return new ScheduleChildItemBinding((ConstraintLayout) rootView, barrier, card, icon,
          loadMessage, loadingLl, memorandumContent, memorandumLl, process, tv1Content, tv1Ll,
          tv1Title, tv2Content, tv2Ll, tv2Title, tv3Content, tv3Ll, tv3Title, tv4Content, tv4Ll,
          tv4Title, tv5Content, tv5Ll, tv5Title, tv6Content, tv6Ll, tv6Title);
    }
    // id still holds the last ID tried, which is the missing one. getResourceName turns it into a
    // package:id/name string, so if icon is absent the message ends in id/icon.
    String missingId = rootView.getResources().getResourceName(id);
    // A NullPointerException carrying that name is how a layout without a required view is
    // reported to the caller.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
