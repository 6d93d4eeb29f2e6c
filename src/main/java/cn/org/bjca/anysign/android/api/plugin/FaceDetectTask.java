/*
 * Runs face detection on a captured bitmap behind a progress dialog and records the outcome on the
 * CameraActivity as a face count and a rejected flag. If the activity's PhotoObj enables face
 * detection and no face was found, onPostExecute shows a centred alert with the configured reject
 * message. RejectDialogListener handles that alert's OK button, and then the superclass finishes
 * the task. The background step must finish before onPostExecute reads the count.
 */
package cn.org.bjca.anysign.android.api.plugin;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.FaceDetector;
import android.view.Gravity;
import android.widget.TextView;

import cn.org.bjca.anysign.android.api.plugin.PUI.DialogProgressAsyncTask;
import cn.org.bjca.anysign.android.api.plugin.bean.Constants;

final class FaceDetectTask extends DialogProgressAsyncTask {
    final CameraActivity activity;
    private Bitmap bitmap;

    public FaceDetectTask(CameraActivity activity, Context context, String message, Bitmap b) {
        super(context, message);
        this.activity = activity;
        this.bitmap = b;
    }


    private String detectFaces() {

        PhotoObj config = CameraActivity.getPhotoObj(activity);

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        final int MAX_FACES = 1;

        FaceDetector mFaceDetector = new FaceDetector(width, height, MAX_FACES);
        FaceDetector.Face[] mFaces = new FaceDetector.Face[MAX_FACES];

        int c = mFaceDetector.findFaces(this.bitmap, mFaces);
        CameraActivity.setFaceCount(activity, c);

        if (CameraActivity.getFaceCount(activity) == 0 && config.forceRejectWhenNoFaces) {
            CameraActivity.setRejected(activity, true);
            return null;
        } else {
            CameraActivity.setRejected(activity, false);
            return null;
        }
    }

    @Override
    public final Object doInBackground(Object... params) {

        PhotoObj config = CameraActivity.getPhotoObj(activity);

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        final int MAX_FACES = 1;

        // FaceDetector must be sized to the bitmap's exact width and height, and the platform
        // detector accepts only RGB_565 bitmaps. With MAX_FACES at 1, findFaces returns 0 or 1.
        FaceDetector mFaceDetector = new FaceDetector(width, height, MAX_FACES);
        FaceDetector.Face[] mFaces = new FaceDetector.Face[MAX_FACES];

        int c = mFaceDetector.findFaces(this.bitmap, mFaces);
        CameraActivity.setFaceCount(activity, c);

        // Rejection is set only when the count is 0 and forceRejectWhenNoFaces is on. For example,
        // a count of 0 with the flag off clears rejected. The result travels through the
        // activity's state, so null is returned on both paths.
        if (CameraActivity.getFaceCount(activity) == 0 && config.forceRejectWhenNoFaces) {
            CameraActivity.setRejected(activity, true);
            return null;
        } else {
            CameraActivity.setRejected(activity, false);
            return null;

        }
    }

    @Override
    public final void onPostExecute(Object result) {
        // The alert depends only on openFaceDetection and the face count, not on the rejected
        // flag, so it also appears when forceRejectWhenNoFaces is false.
        if (CameraActivity.getPhotoObj(activity).openFaceDetection) {
            if (CameraActivity.getFaceCount(activity) == 0) {
                AlertDialog dialog = new AlertDialog.Builder(activity)
                        .setMessage(CameraActivity.getPhotoObj(activity).rejectMsg)
                        .setPositiveButton(Constants.PHOTO_ALERT_BTN_OK, new RejectDialogListener(this))
                        .show();
                // The message view is looked up after show(), because the dialog's content views
                // exist only once the dialog has been shown.
                TextView msgView = (TextView) dialog.findViewById(android.R.id.message);
                msgView.setGravity(Gravity.CENTER);
            }
        }
        // The cast succeeds for the null that doInBackground returns.
        super.onPostExecute((String) result);

    }

    private void showRejectDialog(String result) {
        if (CameraActivity.getPhotoObj(activity).openFaceDetection) {
            if (CameraActivity.getFaceCount(activity) == 0) {
                AlertDialog dialog = new AlertDialog.Builder(activity)
                        .setMessage(CameraActivity.getPhotoObj(activity).rejectMsg)
                        .setPositiveButton(Constants.PHOTO_ALERT_BTN_OK, new RejectDialogListener(this))
                        .show();
                TextView msgView = (TextView) dialog.findViewById(android.R.id.message);
                msgView.setGravity(Gravity.CENTER);
            }
        }
        super.onPostExecute((String) result);
    }
}
