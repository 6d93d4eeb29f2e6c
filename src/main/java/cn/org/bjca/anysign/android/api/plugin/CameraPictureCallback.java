/*
 * Receives the captured picture bytes from Camera and decodes them into a mutable RGB_565 bitmap
 * stored on the CameraActivity. It then hands the bitmap on for handling unless the capture was
 * cancelled.
 */
package cn.org.bjca.anysign.android.api.plugin;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;

final class CameraPictureCallback implements Camera.PictureCallback {
    private CameraActivity activity;

    public CameraPictureCallback(CameraActivity activity) {
        this.activity = activity;
    }

    @SuppressLint("NewApi")
    @Override
    public final void onPictureTaken(byte[] data, Camera camera) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        // RGB_565 takes 2 bytes per pixel instead of the 4 of ARGB_8888, and inMutable lets later
        // code change the pixels.
        o.inMutable = true;
        o.inPreferredConfig = Bitmap.Config.RGB_565;

        CameraActivity.setPhoto(activity, BitmapFactory.decodeByteArray(data, 0, data.length, o));
        if (CameraActivity.isCaptureCancelled(this.activity) == false) {
            CameraActivity.handlePhoto(activity, CameraActivity.getPhoto(activity));
        }
        // The cancel flag is cleared after every picture, so a cancellation covers one capture
        // only.
        CameraActivity.setCaptureCancelled(activity, false);
    }
}
