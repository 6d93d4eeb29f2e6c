/*
 * Future task that schedules a torch on or off change on the camera controller's executor and
 * returns a label describing the request.
 */
package com.tortalix.libjsbridge.util;

public final class TorchEnableTask implements futures.FutureTask {
    public final Object cameraController;
    public final boolean enabled;

    public TorchEnableTask(com.tortalix.libjsbridge.util.PictureHelper pictureHelper, boolean z) {
        this.enabled = z;
        this.cameraController = pictureHelper;
    }

    @Override // futures.FutureTask
    public Object run(futures.FutureListener futureListener) {
        camera.CameraController cameraController = (camera.CameraController) this.cameraController;
        boolean z = this.enabled;
        // The change runs later on the controller's executor, so run returns without waiting for
        // it.
        cameraController.executor.execute(new com.hyphenate.chat.d_2(cameraController, futureListener, z));
        // The label is built right away, before the scheduled work runs, so it reports the
        // requested state rather than the outcome; true gives "enableTorch: true".
        return "enableTorch: " + z;
    }

    public TorchEnableTask(camera.CameraController cameraController, boolean z) {
        this.cameraController = cameraController;
        this.enabled = z;
    }
}
