// Stand-in for the Baidu speech SDK's event listener (ASR and wake-up events by name).
package com.baidu.speech;

public interface EventListener {
  void onEvent(String name, String params, byte[] data, int offset, int length);
}
