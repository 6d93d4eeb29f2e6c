package com.tortalix.libjsbridge.activity;

import android.view.View;

/**
 * Routes clicks to one of VideoActivity's handlers, chosen by {@code kind}.
 */
public final class VideoActivityClickListener implements View.OnClickListener {
    public final int kind;
    public final VideoActivity activity;

    public VideoActivityClickListener(VideoActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(View listener) {
        switch (kind) {
            case 0: activity.finish();
            return;
            // Any kind other than 0 is handled as a back click, including values that were never
            // assigned; both the stop-fullscreen and the back button finish the activity.
            default: activity.finish();
        }
    }
}
