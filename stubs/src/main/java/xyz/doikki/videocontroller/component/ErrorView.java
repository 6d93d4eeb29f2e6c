// Stand-in for DKPlayer's ErrorView control component (an empty frame).
package xyz.doikki.videocontroller.component;

import android.content.Context;
import android.widget.FrameLayout;

public class ErrorView extends FrameLayout {
    public ErrorView(Context context) {
        super(context);

    }
}
