/*
 * Dialog click handler that asks the input API to request the camera permission whenever ac_2.a,
 * called with the API context and the camera permission, returns anything other than
 * PERMISSION_GRANTED.
 */
package cn.org.bjca.anysign.core;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

import com.google.android.gms.internal.mlkit_vision_face_bundled.ac_2;

final class CameraPermissionClickListener implements DialogInterface.OnClickListener {
    private BJCAAnySignAbsSingleInputApi api;

    public CameraPermissionClickListener(BJCAAnySignAbsSingleInputApi api) {
        this.api = api;
    }

    /**
     * The which argument is ignored, so every button of the dialog triggers the same check.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // 请求使用摄像头权限
        if (ac_2.a(api.getContext(),
                Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // 未授权，申请授权
            api.requestCameraPermission();
        }

    }
}
