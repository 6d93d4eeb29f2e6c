/*
 * Binds the layout_date_picker layout: a ConstraintLayout root with cancel, submit and current
 * text views, a LinearLayout and three wheel layouts for options, dates and times. inflate creates
 * the tree and delegates to bind, which resolves all seven children by id before building the
 * binding, so every public field is non-null once an instance exists. Callers already holding the
 * inflated tree can call bind directly.
 */
package com.tortalix.libjsbridge.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import androidx.viewbinding.ViewBindings;
import com.tortalix.datepicker.DateWheelLayout;
import com.tortalix.datepicker.OptionWheelLayout;
import com.tortalix.datepicker.TimeWheelLayout;
import com.tortalix.libjsbridge.R;

public final class LayoutDatePickerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView cancel;

  @NonNull
  public final TextView currentTv;

  @NonNull
  public final LinearLayout linePicker;

  @NonNull
  public final TextView submit;

  @NonNull
  public final OptionWheelLayout wheelOptionPicker;

  @NonNull
  public final DateWheelLayout wheelPicker;

  @NonNull
  public final TimeWheelLayout wheelTimePicker;

  /**
   * Only bind calls this constructor, after every view has been found.
   */
  private LayoutDatePickerBinding(@NonNull ConstraintLayout rootView, @NonNull TextView cancel,
      @NonNull TextView currentTv, @NonNull LinearLayout linePicker, @NonNull TextView submit,
      @NonNull OptionWheelLayout wheelOptionPicker, @NonNull DateWheelLayout wheelPicker,
      @NonNull TimeWheelLayout wheelTimePicker) {
    this.rootView = rootView;
    this.cancel = cancel;
    this.currentTv = currentTv;
    this.linePicker = linePicker;
    this.submit = submit;
    this.wheelOptionPicker = wheelOptionPicker;
    this.wheelPicker = wheelPicker;
    this.wheelTimePicker = wheelTimePicker;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutDatePickerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutDatePickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the inflater returns the ConstraintLayout root, not the parent; the
    // explicit addView below then attaches it when asked, which needs a non-null parent.
    View root = inflater.inflate(R.layout.layout_date_picker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutDatePickerBinding bind(@NonNull View rootView) {
    // Stops at the first required view that is missing and reports its resource name.
    int id;
    // Seven lookups run in declaration order from cancel to wheel_time_picker; the first null
    // breaks out with id left at that view, so only one missing view is named even if several are
    // absent.
    missingId: {
      id = R.id.cancel;
      TextView cancel = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (cancel == null) {
        break missingId;
      }

      id = R.id.current_tv;
      TextView currentTv = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (currentTv == null) {
        break missingId;
      }

      id = R.id.line_picker;
      LinearLayout linePicker = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (linePicker == null) {
        break missingId;
      }

      id = R.id.submit;
      TextView submit = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (submit == null) {
        break missingId;
      }

      id = R.id.wheel_option_picker;
      // The cast checks the view type: a view with this id that is not an OptionWheelLayout throws
      // ClassCastException here rather than being reported as missing.
      OptionWheelLayout wheelOptionPicker = (OptionWheelLayout) ViewBindings.findChildViewById(rootView, id);
      if (wheelOptionPicker == null) {
        break missingId;
      }

      id = R.id.wheel_picker;
      DateWheelLayout wheelPicker = (DateWheelLayout) ViewBindings.findChildViewById(rootView, id);
      if (wheelPicker == null) {
        break missingId;
      }

      id = R.id.wheel_time_picker;
      TimeWheelLayout wheelTimePicker = (TimeWheelLayout) ViewBindings.findChildViewById(rootView, id);
      if (wheelTimePicker == null) {
        break missingId;
      }

      // rootView is cast to ConstraintLayout only after all children resolve, so a root of another
      // type fails here, not earlier.
      return new LayoutDatePickerBinding((ConstraintLayout) rootView, cancel, currentTv, linePicker,
          submit, wheelOptionPicker, wheelPicker, wheelTimePicker);
    }
    // For a missing wheel_picker the message ends in id/wheel_picker, since getResourceName
    // returns a package:type/entry name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
