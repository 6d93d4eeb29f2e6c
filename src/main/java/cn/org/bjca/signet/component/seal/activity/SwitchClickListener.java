/*
 * Routes a click to one of fifteen actions chosen by type, with the single stored target cast to
 * whatever that action needs. Most cases delegate to a static handler on the target's class, while
 * cases 1, 2, 4 and 11 work on the target's fields directly. The target is untyped, so a type and
 * target that disagree fail with a ClassCastException on click.
 */
package cn.org.bjca.signet.component.seal.activity;

import android.content.res.TypedArray;
import android.text.Editable;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.ixsatro.bottomdialog.BottomDialog;
import cn.ixsatro.bottomdialog.ToolbarHeader;
import cn.ixsatro.bottomdialog.builder.OneActionBuilder;

import com.chad.library.adapter.base.module.BaseLoadMoreModule;
import com.google.android.material.datepicker.y_2;
import com.google.android.material.textfield.h_2;
import com.google.android.material.textfield.r_2;
import com.tortalix.libbase.base.exception.CrashActivity;
import com.tortalix.libbase.base.view.CustomBar;
import com.tortalix.libjsbridge.WebFragment;
import com.tortalix.libjsbridge.activity.FaceDetectionActivity;
import com.tortalix.libjsbridge.view.SpeechComponentsDialog;

// Dispatches a click to the handler selected by type, passing the stored target.
public final class SwitchClickListener implements View.OnClickListener {
  /**
   * Values 0 to 13 each have a case; 14 and any other value, negative included, reach the default.
   */
  public final int type;

  public final Object target;

  public SwitchClickListener(int type, Object target) {
    this.type = type;
    this.target = target;
  }

  @Override
  public final void onClick(View view) {
    switch (type) {
      case 0: {
        SignetSealApiActivity.onViewClick((SignetSealApiActivity) target, view);
        break;
      }
      case 1: {
        y_2 picker = (y_2) target;
        // The enabled state is set before the toggle. Then p flips: 1 becomes 0 and any other
        // value becomes 1, so l and k run after both changes are in place.
        picker.D.setEnabled(picker.h().z());
        picker.B.toggle();
        picker.p = picker.p == 1 ? 0 : 1;
        picker.l(picker.B);
        picker.k();
        break;
      }
      case 2: {
        com.google.android.material.textfield.c delegate = (com.google.android.material.textfield.c) target;
        EditText editText = delegate.i;
        // With no edit text nothing happens. With one, p runs even when getText yields null and
        // nothing was cleared.
        if (editText != null) {
          Editable text = editText.getText();
          if (text != null) {
            text.clear();
          }
          delegate.p();
        }
        break;
      }
      case 3: {
        ((h_2) target).t();
        break;
      }
      case 4: {
        r_2 delegate = (r_2) target;
        TextView field = delegate.f;
        if (field != null) {
          // Toggle password visibility while keeping the cursor position
          int selectionEnd = field.getSelectionEnd();
          TextView current = delegate.f;
          // The field is read again here. Any state other than a password mask, null included,
          // switches to the mask, so clicks alternate between masked and plain text.
          if (current != null && current.getTransformationMethod() instanceof PasswordTransformationMethod) {
            delegate.f.setTransformationMethod(null);
          } else {
            delegate.f.setTransformationMethod(PasswordTransformationMethod.getInstance());
          }
          // getSelectionEnd gives -1 when there is no selection, and restoring that is skipped.
          if (selectionEnd >= 0) {
            delegate.f.setSelection(selectionEnd);
          }
          delegate.p();
        }
        break;
      }
      case 5: {
        CustomBar.onContainerClick(view, (FrameLayout) target);
        break;
      }
      case 6: {
        WebFragment.onViewClick((WebFragment) target, view);
        break;
      }
      case 7: {
        FaceDetectionActivity.onViewClick((FaceDetectionActivity) target, view);
        break;
      }
      case 8: {
        SpeechComponentsDialog.onViewClick((SpeechComponentsDialog) target, view);
        break;
      }
      case 9: {
        BaseLoadMoreModule.b((BaseLoadMoreModule) target, view);
        break;
      }
      case 10: {
        CrashActivity.onViewClick((CrashActivity) target, view);
        break;
      }
      case 11: {
        com.google.android.material.sidesheet.a_2 dialog = (com.google.android.material.sidesheet.a_2) target;
        if (dialog.h && dialog.isShowing()) {
          // Read windowCloseOnTouchOutside once and cache the result
          if (!dialog.j) {
            TypedArray array = dialog.getContext()
                .obtainStyledAttributes(new int[]{android.R.attr.windowCloseOnTouchOutside});
            // The default of true applies when the theme does not set the attribute. The array is
            // recycled right after, as TypedArray requires.
            dialog.i = array.getBoolean(0, true);
            array.recycle();
            dialog.j = true;
          }
          // cancel is used rather than dismiss, so any cancel listener on the dialog runs.
          if (dialog.i) {
            dialog.cancel();
          }
        }
        break;
      }
      case 12: {
        BottomDialog.onViewClick((BottomDialog) target, view);
        break;
      }
      case 13: {
        ToolbarHeader.onViewClick((ToolbarHeader) target, view);
        break;
      }
      default: {
        OneActionBuilder.onActionClick((OneActionBuilder) target, view);
        break;
      }
    }
  }
}
