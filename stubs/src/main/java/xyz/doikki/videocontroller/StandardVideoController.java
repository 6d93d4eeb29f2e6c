// Stand-in for DKPlayer's StandardVideoController: a frame holding the control components.
package xyz.doikki.videocontroller;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class StandardVideoController extends FrameLayout {
    public StandardVideoController(Context context) { super(context); }

    public void addControlComponent(View... components) {
        for (View c : components) addView(c);
    }
}
