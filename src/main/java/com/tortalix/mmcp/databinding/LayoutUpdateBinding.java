/*
 * Binds the layout_update layout: a LinearLayout root holding two more LinearLayouts, a progress
 * bar and six text views, nine children in all. The inflate overloads create the tree, optionally
 * attach it to a parent, and hand the root to bind. bind resolves all nine ids one after another
 * and fills the final fields only if every one is present. The first id that cannot be found stops
 * binding and is named in a NullPointerException.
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

import androidx.viewbinding.ViewBindings;
import com.tortalix.mmcp.R;

import androidx.viewbinding.ViewBinding;

public final class LayoutUpdateBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * buttonLl and updateLl are LinearLayout children that sit beneath the root and are separate
   * from it.
   */
  @NonNull
  public final LinearLayout buttonLl;

  @NonNull
  public final TextView cVersion;

  @NonNull
  public final TextView cancel;

  @NonNull
  public final TextView dec;

  @NonNull
  public final TextView nVersion;

  @NonNull
  public final TextView submit;

  @NonNull
  public final LinearLayout updateLl;

  @NonNull
  public final ProgressBar updatePr;

  @NonNull
  public final TextView updateTv;

  private LayoutUpdateBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout buttonLl,
      @NonNull TextView cVersion, @NonNull TextView cancel, @NonNull TextView dec,
      @NonNull TextView nVersion, @NonNull TextView submit, @NonNull LinearLayout updateLl,
      @NonNull ProgressBar updatePr, @NonNull TextView updateTv) {
    this.rootView = rootView;
    this.buttonLl = buttonLl;
    this.cVersion = cVersion;
    this.cancel = cancel;
    this.dec = dec;
    this.nVersion = nVersion;
    this.submit = submit;
    this.updateLl = updateLl;
    this.updatePr = updatePr;
    this.updateTv = updateTv;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutUpdateBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and false, so the root is neither given container params nor attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutUpdateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so that the layout root is what bind receives.
    View root = inflater.inflate(R.layout.layout_update, parent, false);
    // A null parent combined with attachToParent true makes addView throw.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutUpdateBinding bind(@NonNull View rootView) {
    int id;
    // With nine lookups in sequence, the error names only the first gap. For example, if both
    // n_version and update_pr were absent, the first five ids would resolve, the break would
    // happen at n_version, and update_pr would never be checked.
    missingId: {
      id = R.id.button_ll;
      // findChildViewById searches the views beneath rootView and not rootView itself, so each id
      // must sit below the root.
      LinearLayout buttonLl = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (buttonLl == null) {
        break missingId;
      }

      id = R.id.c_version;
      TextView cVersion = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (cVersion == null) {
        break missingId;
      }

      id = R.id.cancel;
      TextView cancel = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (cancel == null) {
        break missingId;
      }

      id = R.id.dec;
      TextView dec = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (dec == null) {
        break missingId;
      }

      id = R.id.n_version;
      TextView nVersion = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (nVersion == null) {
        break missingId;
      }

      id = R.id.submit;
      TextView submit = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (submit == null) {
        break missingId;
      }

      id = R.id.update_ll;
      LinearLayout updateLl = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (updateLl == null) {
        break missingId;
      }

      id = R.id.update_pr;
      ProgressBar updatePr = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
      if (updatePr == null) {
        break missingId;
      }

      id = R.id.update_tv;
      TextView updateTv = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (updateTv == null) {
        break missingId;
      }

      // Every child is non-null by now. The root is then cast to LinearLayout, which throws
      // ClassCastException for any other root type.
      return new LayoutUpdateBinding((LinearLayout) rootView, buttonLl, cVersion, cancel, dec,
          nVersion, submit, updateLl, updatePr, updateTv);
    }
    // The failing id becomes its full package:type/entry name in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
