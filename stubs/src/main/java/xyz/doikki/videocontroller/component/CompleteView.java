// Stand-in for DKPlayer's CompleteView control component (an empty frame with its stop_fullscreen button).
package xyz.doikki.videocontroller.component;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ImageView;
import xyz.doikki.videocontroller.R;

public class CompleteView extends FrameLayout {
    public CompleteView(Context context) {
        super(context);
        ImageView button = new ImageView(context);
        button.setId(R.id.stop_fullscreen);
        addView(button);
    }
}
