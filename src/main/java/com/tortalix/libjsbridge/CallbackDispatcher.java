/*
 * Implements the bridge's CallBackFunction by routing the returned data string to one of six
 * static handlers, chosen by the kind given at construction. One class thus stands in for several
 * callbacks, and since kind is final, each instance always forwards to the same handler.
 */
package com.tortalix.libjsbridge;

import com.tortalix.libjsbridge.jsbridge.BridgeWebView;
import com.tortalix.libjsbridge.jsbridge.CallBackFunction;

public final class CallbackDispatcher implements CallBackFunction {
  // Selects which static handler receives the callback data.
  public final int kind;

  public CallbackDispatcher(int kind) {
    this.kind = kind;
  }

  @Override
  public final void onCallBack(String data) {
    // Any kind other than 0 to 4, negative values included, falls through to
    // BridgeWebView.onDefaultCallBackResult.
    switch (kind) {
      case 0:
        WebFragment.ignoreFileResult(data);
        return;
      case 1:
        WebFragment.logSseEvent(data);
        return;
      case 2:
        WebFragment.logEvent(data);
        return;
      case 3:
        WebFragment.logWinTalkEvent(data);
        return;
      case 4:
        BridgeWebView.onCallBackResult(data);
        return;
      default:
        BridgeWebView.onDefaultCallBackResult(data);
        return;
    }
  }
}
