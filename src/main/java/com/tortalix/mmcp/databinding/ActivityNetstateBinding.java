/*
 * Binds the ten children of the activity_netstate layout to typed fields of a holder whose fields
 * are all final: a SwitchView, a ListView, a CustomBar and seven text views. Callers get an
 * instance from either inflate overload, which inflates the layout and forwards its root, or from
 * bind called directly on a view they inflated themselves. bind requires a LinearLayoutCompat root
 * and walks the ids in a fixed order. If the layout drops or renames one of these ids, binding
 * fails at run time with a NullPointerException naming that id. The private constructor only
 * stores references.
 */
package com.tortalix.mmcp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;

import androidx.viewbinding.ViewBinding;

import androidx.viewbinding.ViewBindings;
import com.tortalix.libbase.base.view.CustomBar;
import com.tortalix.libbase.base.view.SwitchView;
import com.tortalix.mmcp.R;

/**
 * Each field is assigned once by the constructor, so a binding stays tied to the views it was
 * built from. A freshly inflated layout needs a new bind call.
 */
public final class ActivityNetstateBinding implements ViewBinding {
  @NonNull
  public final SwitchView isOpenNet;

  @NonNull
  public final TextView netErrorCount;

  @NonNull
  public final TextView netErrorTime;

  @NonNull
  public final TextView netLong;

  @NonNull
  public final TextView netRange;

  @NonNull
  public final TextView netReport;

  @NonNull
  public final TextView netShort;

  @NonNull
  public final ListView timeRecord;

  @NonNull
  public final TextView tip;

  @NonNull
  public final CustomBar title;

  /**
   * This is not public; callers reach it through getRoot, which returns it typed as
   * LinearLayoutCompat.
   */
  @NonNull
  private final LinearLayoutCompat rootView;

  private ActivityNetstateBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull SwitchView isOpenNet, @NonNull TextView netErrorCount,
      @NonNull TextView netErrorTime, @NonNull TextView netLong, @NonNull TextView netRange,
      @NonNull TextView netReport, @NonNull TextView netShort, @NonNull ListView timeRecord,
      @NonNull TextView tip, @NonNull CustomBar title) {
    this.rootView = rootView;
    this.isOpenNet = isOpenNet;
    this.netErrorCount = netErrorCount;
    this.netErrorTime = netErrorTime;
    this.netLong = netLong;
    this.netRange = netRange;
    this.netReport = netReport;
    this.netShort = netShort;
    this.timeRecord = timeRecord;
    this.tip = tip;
    this.title = title;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityNetstateBinding inflate(@NonNull LayoutInflater inflater) {
    // This behaves the same as the three-argument form with a null parent and no attach.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityNetstateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // When a parent is given, the inflater uses it only to build layout params for the root.
    // Attaching happens on the next line, and keeping attach false here makes inflate return the
    // root itself.
    View root = inflater.inflate(R.layout.activity_netstate, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityNetstateBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    // The label lets every failed lookup share the one error path after the block, instead of
    // repeating the throw ten times.
    missingId: {
      id = R.id.is_open_net;
      SwitchView isOpenNet = (SwitchView) ViewBindings.findChildViewById(rootView, id);
      if (isOpenNet == null) {
        break missingId;
      }

      id = R.id.net_error_count;
      TextView netErrorCount = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (netErrorCount == null) {
        break missingId;
      }

      id = R.id.net_error_time;
      TextView netErrorTime = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (netErrorTime == null) {
        break missingId;
      }

      id = R.id.net_long;
      TextView netLong = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (netLong == null) {
        break missingId;
      }

      id = R.id.net_range;
      TextView netRange = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (netRange == null) {
        break missingId;
      }

      id = R.id.net_report;
      TextView netReport = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (netReport == null) {
        break missingId;
      }

      id = R.id.net_short;
      TextView netShort = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (netShort == null) {
        break missingId;
      }

      id = R.id.time_record;
      ListView timeRecord = (ListView) ViewBindings.findChildViewById(rootView, id);
      if (timeRecord == null) {
        break missingId;
      }

      id = R.id.tip;
      TextView tip = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tip == null) {
        break missingId;
      }

      id = R.id.title;
      CustomBar title = (CustomBar) ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // This is reached only after all ten lookups returned non-null. The root cast can still
      // throw a ClassCastException if the view given to bind is not a LinearLayoutCompat.
      return new ActivityNetstateBinding((LinearLayoutCompat) rootView, isOpenNet, netErrorCount,
          netErrorTime, netLong, netRange, netReport, netShort, timeRecord, tip, title);
    }
    // getResourceName turns the numeric id into its package:type/entry name, so the message is
    // readable. It uses the root view's resources.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
