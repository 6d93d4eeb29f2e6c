/*
 * Runs face detection on the captured camera bitmap in the background behind a progress dialog.
 * detectFace stores the face count on the API and returns "success" only when at least one face is
 * found, otherwise null. On success the JPEG bytes go to the confirm callback, and the task then
 * either starts handwriting recognition or confirms directly. On null, a centered toast shows the
 * configured prompt.
 */
package cn.org.bjca.anysign.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.FaceDetector;
import android.view.Gravity;
import android.widget.Toast;

import cn.org.bjca.anysign.android.api.plugin.PUI.DialogProgressAsyncTask;
import cn.org.bjca.anysign.android.api.plugin.putils.BitmapUtil;

/**
 * 检测拍摄图片中的人脸
 */
final class FaceDetectTask extends DialogProgressAsyncTask {
    private PictureTakenCallback owner;

    public FaceDetectTask(PictureTakenCallback owner, Context context, String message) {
        super(context, message);
        this.owner = owner;
    }

    private String detectFace() {
        Bitmap faceBitmap = this.owner.api.getCameraBitmap();
        // FaceDetector accepts only RGB_565 bitmaps, so it works on a mutable RGB_565 copy while
        // the original is kept for JPEG encoding.
        Bitmap faceBitmap2 = faceBitmap.copy(Bitmap.Config.RGB_565, true);
        // The array length of 2 is also passed as the detector's maximum, so at most two faces are
        // counted.
        FaceDetector.Face[] face = new FaceDetector.Face[2];
        FaceDetector fd = new FaceDetector(faceBitmap2.getWidth(), faceBitmap2.getHeight(),
            face.length);
        int findCount = fd.findFaces(faceBitmap2, face);
        owner.api.setFaceCount(findCount);
        String result = null;
        if (owner.api.getFaceCount() > 0) {
            result = "success";
        }
        return result;
    }

    @Override
    public Object doInBackground(Object[] arg0) {
        return detectFace();
    }

    @Override
    public void onPostExecute(Object result) {
        handleResult((String) result);
    }

    private void handleResult(String result) {
        // The result is passed to the base class's completion handling before it is acted on.
        super.onPostExecute(result);
        // 人脸识别结果
        String detectResult = result;
        if (detectResult != null) {
            // Encoded as JPEG at quality 100 from the original camera bitmap, not the RGB_565
            // copy.
            byte[] imgbyte = BitmapUtil.getByteJpg(100, owner.api.getCameraBitmap());
            if (owner.api.getConfirmCallback() != null) {
                owner.api.getConfirmCallback().onCameraConfirm(imgbyte);
            }
            //回收图片
            owner.api.getCameraBitmap().recycle();
            // The camera bitmap was recycled just above, so nothing from here on may read its
            // pixels.
            if (this.owner.api.getConfig().isdistinguish) {
                // An ocrErrorTime of zero or less means there is no cap on attempts. With a cap of
                // 3, error counts 0 to 2 start recognition, and a count of 3 sets the static
                // isMaxOCR flag and confirms without recognising.
                if (owner.api.getConfig().ocrErrorTime<=0 || owner.api.getOcrErrorCount()<owner.api.getConfig().ocrErrorTime) {
                    owner.api.touchDistinguish();
                }else{
                    BJCAAnySignAbsSingleInputApi.isMaxOCR = true;
                    owner.api.confirm();
                }
           
            } else {
                owner.api.confirm();
            }
        } else {
            Toast toast = Toast.makeText(owner.api.getContext(), owner.api.getConfig().checkfaceMarkedwords, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }
}
