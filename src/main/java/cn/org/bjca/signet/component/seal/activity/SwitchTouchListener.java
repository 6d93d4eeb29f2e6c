/*
 * Routes a touch to one of three actions chosen by type, with the stored target cast as needed.
 * Cases 1 and 2 act on the target and return false, so the touch is never consumed there and the
 * view still gets its normal handling. Case 0 returns whatever the activity's handler decides.
 */
package cn.org.bjca.signet.component.seal.activity;

import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.search.SearchView;
import com.google.android.material.textfield.h_2;

// Dispatches a touch to the handler selected by type, passing the stored target.
public final class SwitchTouchListener implements View.OnTouchListener {
  public final int type;

  public final Object target;

  public SwitchTouchListener(int type, Object target) {
    this.type = type;
    this.target = target;
  }

  @Override
  public final boolean onTouch(View view, MotionEvent e) {
    switch (type) {
      case 0: {
        return SignetSealApiActivity.onTextViewTouch((TextView) target, view, e);
      }
      case 1: {
        SearchView searchView = (SearchView) target;
        int ignored = SearchView.F;
        if (searchView.g()) {
          searchView.f();
        }
        return false;
      }
      default: {
        h_2 delegate = (h_2) target;
        if (e.getAction() == MotionEvent.ACTION_UP) {
          // Touches more than 300 ms apart start fresh
          long elapsed = System.currentTimeMillis() - delegate.o;
          // A negative gap, from the clock moving backward, also resets m. For example, ups at
          // 1000 and 1200 ms leave m true when t runs the second time, while ups at 1000 and 1400
          // ms reset it to false first.
          if (elapsed < 0L || elapsed > 300L) {
            delegate.m = false;
          }
          delegate.t();
          delegate.m = true;
          delegate.o = System.currentTimeMillis();
        }
        return false;
      }
    }
  }
}
