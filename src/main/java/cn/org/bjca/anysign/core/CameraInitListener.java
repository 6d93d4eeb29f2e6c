/*
 * Receives camera callbacks and passes the initialisation outcome to the input API as its
 * camera-ready flag, while the result callback does nothing.
 */
package cn.org.bjca.anysign.core;

import cn.org.bjca.anysign.android.api.plugin.pcore.camera.Interface.CameraCallback;

final class CameraInitListener implements CameraCallback {
    private BJCAAnySignAbsSingleInputApi api;

    public CameraInitListener(BJCAAnySignAbsSingleInputApi api) {
        this.api = api;
    }

    @Override
    public void onCameraResult(boolean flag) {

    }

    @Override
    public void onCamerInit(boolean state) {
        api.setCameraReady(state ? true : false);
    }
}
