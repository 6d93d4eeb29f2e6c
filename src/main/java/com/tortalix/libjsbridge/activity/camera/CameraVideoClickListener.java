/*
 * Forwards each click, with the clicked view, to one of five handlers that CameraVideoActivity
 * returns from getters, picked by the kind fixed at construction. The getter runs on every click,
 * so the handler the activity returns at that moment is used. Kinds 0 to 3 pick video, OK, close
 * and retake, and any other kind picks switch-camera.
 */
package com.tortalix.libjsbridge.activity.camera;

import android.view.View;

/**
 * Routes clicks to one of CameraVideoActivity's handlers, chosen by {@code kind}.
 */
public final class CameraVideoClickListener implements View.OnClickListener {
    public final int kind;
    public final CameraVideoActivity activity;

    public CameraVideoClickListener(CameraVideoActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(View listener) {
        switch (kind) {
            case 0: activity.getVideoButtonClickListener().onClick(listener);
            return;
            case 1: activity.getOkClickListener().onClick(listener);
            return;
            case 2: activity.getCloseClickListener().onClick(listener);
            return;
            case 3: activity.getRetakeClickListener().onClick(listener);
            return;
            default: activity.getSwitchCameraClickListener().onClick(listener);
        }
    }
}
