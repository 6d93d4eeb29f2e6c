/*
 * Background thread that completes the collected stroke string, checks for a network and runs
 * recognition with the configured sign name. It reports to the API's work handler with code 1 on
 * success, 2 when there is no network and 3 on failure. On success in video mode it also stops
 * recording and passes the video bytes to the confirm callback.
 */
package cn.org.bjca.anysign.core;

final class OcrThread extends Thread {
    private BJCAAnySignAbsSingleInputApi api;

    public OcrThread(BJCAAnySignAbsSingleInputApi api) {
        this.api = api;
    }

    @Override
    public void run() {
        synchronized (this) {
            StringBuilder strings = api.getOcrRecognitionThread().getStrings();
            // The trailer "-1,0,-1,-1" is appended to the builder returned by the recognition
            // thread, so that shared builder is changed in place.
            strings.append("-1,0,");
            strings.append("-1,");
            strings.append("-1");
            if (strings.length() < 10) {
                api.workHandler.sendEmptyMessage(3);
            } else {

                if (!BJCAAnySignOCRObj.getSingleton()
                    .isNetworkAvailable(api.getContext())) {
                    api.workHandler.sendEmptyMessage(2);
                } else {
                    String result = BJCAAnySignOCRObj.getSingleton().recognition(strings,
                        api.getConfig().signName);
                    // The result is stored on the API before branching, so later handlers reading
                    // getResultCode see it; only "0" counts as success.
                    api.setResultCode(result);
                    if (api.getResultCode().equals("0")) {
                        if (api.isVideoMode()) {
                            if (api.getVideoRecorder() != null) {
                                api.getVideoRecorder().stopVideo();
                            }
                            // Video bytes are read only when both the callback and the recorder
                            // exist, and only after stopVideo has been called.
                            if (api.getConfirmCallback() != null && api.getVideoRecorder() != null) {
                                byte[] realVideo = api.getVideoRecorder().ReadFile();
                                api.getConfirmCallback().onVideoConfirm(realVideo);
                            }
                        }
                        api.workHandler.sendEmptyMessage(1);
                    } else {
                        api.workHandler.sendEmptyMessage(3);
                    }
                }

            }
        }
    }
}
