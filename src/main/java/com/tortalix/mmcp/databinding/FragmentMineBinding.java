/*
 * Holds typed references to the views of the fragment_mine layout so callers avoid repeated id
 * lookups. Both inflate methods build the view tree and pass its root to bind, which finds seven
 * required descendants by id and constructs the binding only when all are present. The root is
 * stored twice, as rootView and as watermark, so both fields are the same object. An absent view
 * makes bind throw rather than return a partial binding.
 */
package com.tortalix.mmcp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import androidx.viewbinding.ViewBindings;
import com.google.android.material.checkbox.MaterialCheckBox;
import com.tortalix.mmcp.R;

public final class FragmentMineBinding implements ViewBinding {
  /**
   * Exposed through getRoot, whose return type narrows the View declared by ViewBinding to
   * LinearLayoutCompat.
   */
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final TextView changeTv;

  @NonNull
  public final TextView exit;

  @NonNull
  public final ConstraintLayout headMy;

  @NonNull
  public final AppCompatImageView iconMine;

  @NonNull
  public final RecyclerView listMine;

  @NonNull
  public final TextView nameMine;

  @NonNull
  public final MaterialCheckBox screen;

  @NonNull
  public final LinearLayoutCompat watermark;

  private FragmentMineBinding(@NonNull LinearLayoutCompat rootView, @NonNull TextView changeTv,
      @NonNull TextView exit, @NonNull ConstraintLayout headMy, @NonNull AppCompatImageView iconMine,
      @NonNull RecyclerView listMine, @NonNull TextView nameMine, @NonNull MaterialCheckBox screen,
      @NonNull LinearLayoutCompat watermark) {
    this.rootView = rootView;
    this.changeTv = changeTv;
    this.exit = exit;
    this.headMy = headMy;
    this.iconMine = iconMine;
    this.listMine = listMine;
    this.nameMine = nameMine;
    this.screen = screen;
    this.watermark = watermark;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMineBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater cannot build LayoutParams for the layout root, so its layout_
    // attributes are not applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMineBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is left to the next step because inflating with attach set to true would return
    // the parent instead of the layout root, and bind needs the root.
    View root = inflater.inflate(R.layout.fragment_mine, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true; otherwise this line throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMineBinding bind(@NonNull View rootView) {
    int id;
    // Each step sets id before its lookup, so a break leaves id naming the first missing view in
    // this order and later views go unchecked.
    missingId: {
      id = R.id.change_tv;
      TextView changeTv = ViewBindings.findChildViewById(rootView, id);
      if (changeTv == null) {
        break missingId;
      }

      id = R.id.exit;
      TextView exit = ViewBindings.findChildViewById(rootView, id);
      if (exit == null) {
        break missingId;
      }

      id = R.id.head_my;
      ConstraintLayout headMy = ViewBindings.findChildViewById(rootView, id);
      if (headMy == null) {
        break missingId;
      }

      id = R.id.icon_mine;
      AppCompatImageView iconMine = ViewBindings.findChildViewById(rootView, id);
      if (iconMine == null) {
        break missingId;
      }

      id = R.id.list_mine;
      RecyclerView listMine = ViewBindings.findChildViewById(rootView, id);
      if (listMine == null) {
        break missingId;
      }

      id = R.id.name_mine;
      TextView nameMine = ViewBindings.findChildViewById(rootView, id);
      if (nameMine == null) {
        break missingId;
      }

      id = R.id.screen;
      MaterialCheckBox screen = ViewBindings.findChildViewById(rootView, id);
      if (screen == null) {
        break missingId;
      }

      // The root layout doubles as the watermark container.
      LinearLayoutCompat watermark = (LinearLayoutCompat) rootView;

      // The cast throws ClassCastException if the inflated root is not a LinearLayoutCompat.
      return new FragmentMineBinding((LinearLayoutCompat) rootView, changeTv, exit, headMy,
          iconMine, listMine, nameMine, screen, watermark);
    }
    // The message carries the full resource name, for example "Missing required view with ID:
    // com.tortalix.mmcp:id/change_tv".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
