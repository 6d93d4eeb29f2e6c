/*
 * A click listener that switches a LinearLayout between VISIBLE and INVISIBLE on each tap.
 */
package cn.org.bjca.anysign.android.api.plugin;

import android.view.View;
import android.widget.LinearLayout;

final class VisibilityToggleListener implements View.OnClickListener {
    private LinearLayout layout;

    private CameraActivity activity;

    public VisibilityToggleListener(CameraActivity activity, LinearLayout layout) {
        this.layout = layout;
    }

    @Override
    public final void onClick(View v) {
        // INVISIBLE keeps the layout's space. Any state other than INVISIBLE, GONE included,
        // switches to INVISIBLE.
        if (this.layout.getVisibility() == View.INVISIBLE) {
            this.layout.setVisibility(View.VISIBLE);

        } else {
            this.layout.setVisibility(View.INVISIBLE);

        }
    }
}
