/*
 * Receives the captured camera frame, decodes it into the api's photo bitmap, and then either
 * hands off to face detection or delivers JPEG bytes to the listener. It then continues the same
 * recognition-limit and confirm chain as the confirm touch.
 */
package cn.org.bjca.anysign.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;

import cn.org.bjca.anysign.android.api.plugin.bean.Constants;
import cn.org.bjca.anysign.android.api.plugin.putils.BitmapUtil;

final class PictureTakenCallback implements Camera.PictureCallback {
    final
    BJCAAnySignAbsSingleInputApi api;

    public PictureTakenCallback(BJCAAnySignAbsSingleInputApi api) {
        this.api = api;
    }

    @Override
    public final void onPictureTaken(byte[] byteArray, Camera camera) {
        Camera.Parameters parameters = camera.getParameters();
        // Daylight white balance is set on the camera after this capture, so it affects later
        // captures, not this one.
        parameters.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_DAYLIGHT);
        camera.setParameters(parameters);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inMutable = true;
        // A mutable RGB_565 bitmap uses two bytes per pixel, which keeps a full-size photo smaller
        // in memory.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        BJCAAnySignAbsSingleInputApi.setPhoto(api, BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length, options));
        if (BJCAAnySignAbsSingleInputApi.configOf(api).openFaceDetection) {
            // With face detection on, FaceDetectTask takes over the photo, and this callback
            // neither delivers bytes nor confirms.
            new FaceDetectTask(this, BJCAAnySignAbsSingleInputApi.contextOf(api), Constants.PHOTO_ALERT_PROCESSING_PIC).execute("");
        } else {
            // The photo is encoded at JPEG quality 100 and passed to the listener, if one is set,
            // and then recycled. After this point the photo bitmap must not be drawn or encoded
            // again.
            byte[] bytes = BitmapUtil.getByteJpg(100, BJCAAnySignAbsSingleInputApi.photoOf(api));
            if(BJCAAnySignAbsSingleInputApi.listenerOf(api) != null){
                BJCAAnySignAbsSingleInputApi.listenerOf(api).onCameraConfirm(bytes);
            }
            BJCAAnySignAbsSingleInputApi.photoOf(api).recycle();
            // Same rule as the confirm touch: a positive ocrErrorTime that has been reached sets
            // isMaxOCR and confirms, while a limit of 0 or less always recognises.
            if (BJCAAnySignAbsSingleInputApi.configOf(api).isdistinguish) {
                if (BJCAAnySignAbsSingleInputApi.configOf(api).ocrErrorTime > 0) {
                    if (BJCAAnySignAbsSingleInputApi.ocrErrorCountOf(api) >= BJCAAnySignAbsSingleInputApi.configOf(api).ocrErrorTime) {
                        BJCAAnySignAbsSingleInputApi.isMaxOCR = true;
                    } else {
                        api.touchDistinguish();
                        return;
                    }
                } else {
                    api.touchDistinguish();
                    return;
                }
            }
            api.confirm();
        }
    }
}
