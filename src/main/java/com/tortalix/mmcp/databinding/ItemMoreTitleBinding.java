/*
 * Gives typed access to the views of the item_more_title layout: a cancel image, a radio group
 * holding two radio buttons, and two text views. Both inflate overloads end in bind, and a view
 * that is already inflated can also go straight to bind. bind looks up the six child ids in a
 * fixed order. It builds the immutable holder only when every lookup succeeds, and otherwise
 * throws an exception naming the first id it failed to find.
 */
package com.tortalix.mmcp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.viewbinding.ViewBindings;
import com.tortalix.mmcp.R;

import androidx.viewbinding.ViewBinding;

public final class ItemMoreTitleBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView cancel;

  @NonNull
  public final RadioGroup itemRg;

  @NonNull
  public final RadioButton meeting;

  @NonNull
  public final RadioButton noMeeting;

  @NonNull
  public final TextView tip;

  @NonNull
  public final TextView title;

  private ItemMoreTitleBinding(@NonNull ConstraintLayout rootView, @NonNull AppCompatImageView cancel,
      @NonNull RadioGroup itemRg, @NonNull RadioButton meeting, @NonNull RadioButton noMeeting,
      @NonNull TextView tip, @NonNull TextView title) {
    this.rootView = rootView;
    this.cancel = cancel;
    this.itemRg = itemRg;
    this.meeting = meeting;
    this.noMeeting = noMeeting;
    this.tip = tip;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMoreTitleBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the root gets no layout params from a container and is never attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMoreTitleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed so the inflater can build layout params for the root, but attachToRoot
    // stays false. This makes inflate return the layout's own root instead of the parent, which is
    // the view bind needs.
    View root = inflater.inflate(R.layout.item_more_title, parent, false);
    // When attachToParent is true, parent must be non-null or addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMoreTitleBinding bind(@NonNull View rootView) {
    int id;
    // A failed lookup breaks out of this labeled block and skips the constructor, while id keeps
    // the id that failed. For example, if only R.id.tip is absent, cancel, itemRg, meeting and
    // noMeeting are found first, and the error then names tip while title is never looked up.
    missingId: {
      id = R.id.cancel;
      AppCompatImageView cancel = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (cancel == null) {
        break missingId;
      }

      id = R.id.item_rg;
      RadioGroup itemRg = (RadioGroup) ViewBindings.findChildViewById(rootView, id);
      if (itemRg == null) {
        break missingId;
      }

      id = R.id.meeting;
      RadioButton meeting = (RadioButton) ViewBindings.findChildViewById(rootView, id);
      if (meeting == null) {
        break missingId;
      }

      id = R.id.no_meeting;
      RadioButton noMeeting = (RadioButton) ViewBindings.findChildViewById(rootView, id);
      if (noMeeting == null) {
        break missingId;
      }

      id = R.id.tip;
      TextView tip = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tip == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The layout root must be a ConstraintLayout, or this cast throws ClassCastException even
      // though every child was found.
      return new ItemMoreTitleBinding((ConstraintLayout) rootView, cancel, itemRg, meeting,
          noMeeting, tip, title);
    }
    // getResourceName turns the numeric id into its full package:type/entry name for the message.
    // For an id unknown to these resources it throws Resources.NotFoundException instead.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
