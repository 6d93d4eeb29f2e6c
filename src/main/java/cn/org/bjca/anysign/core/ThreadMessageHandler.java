/*
 * Maps message code 1 to the API's recognize-success callback and code 2 to its recognize-failure
 * callback, and ignores any other code.
 */
package cn.org.bjca.anysign.core;

import android.os.Handler;
import android.os.Message;

final class ThreadMessageHandler extends Handler {
    private BJCAAnySignAbsSingleInputApi api;

    public ThreadMessageHandler(BJCAAnySignAbsSingleInputApi api) {
        this.api = api;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        int code = msg.what;
        if (code == 1) {
            api.onRecognizeSuccess();
        } else if (code == 2) {
            api.onRecognizeFailure();
        }
    }
}
