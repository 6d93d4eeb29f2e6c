/*
 * Binds the ten child views of the activity_phone layout to typed fields, plus the root itself.
 * The children are a CheckBox, a CustomBar, two edit texts, a MaterialButton, a LinearLayout and
 * several text views. The root must be a LinearLayoutCompat, and bind stores it twice, as rootView
 * and as watermark. Either inflate overload inflates the layout and forwards the root to bind.
 * bind checks the ids in a fixed order and builds the instance only when each one resolves. A
 * missing id raises a NullPointerException naming it.
 */
package com.tortalix.mmcp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.LinearLayoutCompat;

import androidx.viewbinding.ViewBinding;

import androidx.viewbinding.ViewBindings;
import com.google.android.material.button.MaterialButton;
import com.tortalix.libbase.base.view.CustomBar;
import com.tortalix.mmcp.R;

public final class ActivityPhoneBinding implements ViewBinding {
  @NonNull
  public final CheckBox checkPrivacy;

  @NonNull
  public final CustomBar customBar;

  @NonNull
  public final TextView endTagTv;

  @NonNull
  public final LinearLayout errorLl;

  @NonNull
  public final AppCompatEditText invitation;

  @NonNull
  public final AppCompatEditText phone;

  @NonNull
  public final TextView privacy;

  @NonNull
  public final MaterialButton submitTv;

  @NonNull
  public final TextView tip1;

  @NonNull
  public final TextView tip2;

  /**
   * This refers to the same view as rootView. It is set by casting the root rather than by an id
   * lookup, so it can never be reported missing.
   */
  @NonNull
  public final LinearLayoutCompat watermark;

  @NonNull
  private final LinearLayoutCompat rootView;

  private ActivityPhoneBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull CheckBox checkPrivacy, @NonNull CustomBar customBar,
      @NonNull TextView endTagTv, @NonNull LinearLayout errorLl,
      @NonNull AppCompatEditText invitation, @NonNull AppCompatEditText phone,
      @NonNull TextView privacy, @NonNull MaterialButton submitTv, @NonNull TextView tip1,
      @NonNull TextView tip2, @NonNull LinearLayoutCompat watermark) {
    this.rootView = rootView;
    this.checkPrivacy = checkPrivacy;
    this.customBar = customBar;
    this.endTagTv = endTagTv;
    this.errorLl = errorLl;
    this.invitation = invitation;
    this.phone = phone;
    this.privacy = privacy;
    this.submitTv = submitTv;
    this.tip1 = tip1;
    this.tip2 = tip2;
    this.watermark = watermark;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPhoneBinding inflate(@NonNull LayoutInflater inflater) {
    // This inflates without a parent and leaves the work to the three-argument overload.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPhoneBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is passed as false, so inflate returns the layout root, not the parent. With a null
    // parent, attachToParent must be false or the addView call below throws.
    View root = inflater.inflate(R.layout.activity_phone, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPhoneBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    // The labeled block gives one exit for all ten failed lookups. Control reaches its end only
    // through a break, because the block otherwise ends in a return.
    missingId: {
      id = R.id.check_privacy;
      CheckBox checkPrivacy = (CheckBox) ViewBindings.findChildViewById(rootView, id);
      if (checkPrivacy == null) {
        break missingId;
      }

      id = R.id.custom_bar;
      CustomBar customBar = (CustomBar) ViewBindings.findChildViewById(rootView, id);
      if (customBar == null) {
        break missingId;
      }

      id = R.id.end_tag_tv;
      TextView endTagTv = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (endTagTv == null) {
        break missingId;
      }

      id = R.id.error_ll;
      LinearLayout errorLl = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (errorLl == null) {
        break missingId;
      }

      id = R.id.invitation;
      AppCompatEditText invitation = (AppCompatEditText) ViewBindings.findChildViewById(rootView, id);
      if (invitation == null) {
        break missingId;
      }

      id = R.id.phone;
      AppCompatEditText phone = (AppCompatEditText) ViewBindings.findChildViewById(rootView, id);
      if (phone == null) {
        break missingId;
      }

      id = R.id.privacy;
      TextView privacy = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (privacy == null) {
        break missingId;
      }

      id = R.id.submit_tv;
      // The button is looked up as a MaterialButton. A view of another type with this id fails
      // with a ClassCastException instead of the missing-view message.
      MaterialButton submitTv = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (submitTv == null) {
        break missingId;
      }

      id = R.id.tip1;
      TextView tip1 = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tip1 == null) {
        break missingId;
      }

      id = R.id.tip2;
      TextView tip2 = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tip2 == null) {
        break missingId;
      }

      // This cast happens after all ten checks, so a root of the wrong type fails here only once
      // every child was found.
      LinearLayoutCompat watermark = (LinearLayoutCompat) rootView;

      return new ActivityPhoneBinding((LinearLayoutCompat) rootView, checkPrivacy, customBar,
          endTagTv, errorLl, invitation, phone, privacy, submitTv, tip1, tip2, watermark);
    }
    // For example, if phone is missing while the five earlier ids resolved, id still holds
    // R.id.phone and the message names that resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
