// Stand-in for the Baidu speech SDK's EventManagerFactory.
package com.baidu.speech;

import android.content.Context;

public final class EventManagerFactory {
  public static EventManager create(Context context, String engine) { return new EventManager(engine); }
}
