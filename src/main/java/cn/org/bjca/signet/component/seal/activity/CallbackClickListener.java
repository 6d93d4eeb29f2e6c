/*
 * Holds a selector and five untyped values, and on each click forwards them with the clicked view
 * to one of two static handlers: the signature-layout handler on the seal activity or the
 * update-click helper. The constructor only stores the values. onClick casts each one to what the
 * chosen handler expects, so a wrong type shows up as a ClassCastException at click time, not at
 * construction.
 */
package cn.org.bjca.signet.component.seal.activity;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.org.bjca.anysign.component.signatureview.AnySignSignatureView;

import com.tortalix.libmmcpcommon.bean.UpdateBean;
import com.tortalix.libmmcpcommon.utils.AppUtilsKt;

import kotlin.jvm.functions.Function2;

// Dispatches a click to the handler selected by type, passing the stored views and values.
public final class CallbackClickListener implements View.OnClickListener {
  /**
   * Only 0 is matched; any other value, negative included, takes the update path.
   */
  public final int type;

  public final KeyEvent.Callback source;

  public final View anchor;

  public final Object first;

  public final Object second;

  public final Object third;

  public CallbackClickListener(KeyEvent.Callback source, View anchor, Object first,
      Object second, Object third, int type) {
    this.type = type;
    this.source = source;
    this.anchor = anchor;
    this.first = first;
    this.second = second;
    this.third = third;
  }

  @Override
  public final void onClick(View view) {
    switch (type) {
      case 0: {
        SignetSealApiActivity.onSignatureLayoutClick((SignetSealApiActivity) source, (AnySignSignatureView) anchor, (RelativeLayout) first, (ImageView) second, (TextView) third, view);
        break;
      }
      default: {
        AppUtilsKt.onUpdateClick((LinearLayout) source, (LinearLayout) anchor, (Function2) first, (UpdateBean) second, (Context) third, view);
        break;
      }
    }
  }
}
