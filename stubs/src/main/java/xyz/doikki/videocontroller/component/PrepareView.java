// Stand-in for DKPlayer's PrepareView control component (an empty frame).
package xyz.doikki.videocontroller.component;

import android.content.Context;
import android.widget.FrameLayout;

public class PrepareView extends FrameLayout {
    public PrepareView(Context context) {
        super(context);

    }
}
