/*
 * Runnable that switches on face detection in the API's camera agent when it runs, so it can be
 * posted for later execution.
 */
package cn.org.bjca.anysign.core;

final class FaceDetectionEnabler implements Runnable {
    private BJCAAnySignAbsSingleInputApi api;

    public FaceDetectionEnabler(BJCAAnySignAbsSingleInputApi api) {
        this.api = api;
    }

    @Override
    public void run() {
        api.getCameraAgent().setFaceDetection(true);
    }
}
