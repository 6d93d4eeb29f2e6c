package com.tortalix.libjsbridge.jsbridge;

/** Receives the reply of one bridge call (native to page or page to native). */
public interface CallBackFunction {
  void onCallBack(String data);
}
