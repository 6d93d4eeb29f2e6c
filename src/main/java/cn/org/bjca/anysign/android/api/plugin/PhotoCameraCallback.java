/*
 * Passes camera events from CameraHelper to the PluginManager's status listener for one photo
 * request. A failed init reports permission denial and clears the manager's photo-running flag. A
 * result encodes the captured bitmap as JPEG at the PhotoObj's quality, delivers it as
 * MEDIA_TYPE_PHOTO, then reports stop and clears the flag. Clearing that flag lets PluginManager
 * accept the next startPhoto or startAudio call.
 */
package cn.org.bjca.anysign.android.api.plugin;

import android.graphics.Bitmap;

import cn.org.bjca.anysign.android.api.plugin.bean.MediaType;
import cn.org.bjca.anysign.android.api.plugin.pcore.camera.Interface.CameraCallback;
import cn.org.bjca.anysign.android.api.plugin.putils.BitmapUtil;

final class PhotoCameraCallback implements CameraCallback {
    private PluginManager manager;
    private PhotoObj photoObj;

    public PhotoCameraCallback(PluginManager manager, PhotoObj photoObj) {
        this.manager = manager;
        this.photoObj = photoObj;
    }

    @Override
    public final void onCamerInit(boolean pass) {
        // On success only onStartRecording is reported, and the running flag stays set until
        // onCameraResult runs.
        if (pass) {
            if (PluginManager.getStatusListener(manager) != null) {
                PluginManager.getStatusListener(manager).onStartRecording();
            }
        } else {
            if (PluginManager.getStatusListener(manager) != null) {
                PluginManager.getStatusListener(manager).onPermissionDenied();
            }

            PluginManager.resetPhotoRunning(manager, false);
            return;
        }
    }

    @Override
    public final void onCameraResult(boolean success) {
        if (success) {
            Bitmap face = cn.org.bjca.anysign.android.api.plugin.pcore.camera.CameraHelper.getInstance(PluginManager.getContext(manager)).getPhoto();

            // A null bitmap skips delivery but still reaches the stop report below.
            if (face != null) {
                byte[] out = BitmapUtil.getByteJpg(this.photoObj.quality, face);
                if (PluginManager.getStatusListener(manager) != null) {
                    PluginManager.getStatusListener(manager).onDataSaved(MediaType.MEDIA_TYPE_PHOTO, out);
                }
            }
        }

        // The stop report and the flag reset run whether or not capture succeeded, so the manager
        // does not stay busy after a result.
        if (PluginManager.getStatusListener(manager) != null) {
            PluginManager.getStatusListener(manager).onStopRecording();
        }

        PluginManager.resetPhotoRunning(manager, false);
    }
}
