// Stand-in for DKPlayer's TitleView control component (an empty frame with its back button).
package xyz.doikki.videocontroller.component;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ImageView;
import xyz.doikki.videocontroller.R;

public class TitleView extends FrameLayout {
    public TitleView(Context context) {
        super(context);
        ImageView button = new ImageView(context);
        button.setId(R.id.back);
        addView(button);
    }
}
