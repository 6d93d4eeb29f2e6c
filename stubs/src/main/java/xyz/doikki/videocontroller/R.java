// Stand-in for DKPlayer controller's R: the view ids the app looks up in its components.
package xyz.doikki.videocontroller;

import android.view.View;

public final class R {
    public static final class id {
        public static final int back = View.generateViewId();
        public static final int stop_fullscreen = View.generateViewId();
    }
}
