/*
 * Handles recognition outcomes by code. Code 1 closes the progress dialog, resets the collected
 * strings, stops a live OCR thread, clears the recognizing flag and then confirms. Code 2 shows a
 * no-network toast, clears the drawing and closes the dialog. Code 3 shows the configured error
 * text or the raw result code, clears the drawing, stops the OCR thread and closes the dialog. The
 * dialog and thread references are nulled right after being cancelled or interrupted.
 */
package cn.org.bjca.anysign.core;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

final class RecognitionMessageHandler extends Handler {
    private BJCAAnySignAbsSingleInputApi api;

    public RecognitionMessageHandler(BJCAAnySignAbsSingleInputApi api) {
        this.api = api;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        final int errorStateCode = 3;
        final int noNetState = 2;
        final int presentFontEmpty = 1;
        switch (msg.what) {
            case presentFontEmpty:
                if (api.getProgressDialog() != null) {
                    api.getProgressDialog().cancel();
                    api.setProgressDialog(null);
                }
                // This branch does not null-check the recognition thread object, so it must exist
                // whenever code 1 arrives.
                api.getOcrRecognitionThread().resetStrings();
                // 若OCR线程不为空并且处于非销毁状态，那么销毁它
                if (api.getOcrThread() != null && api.getOcrThread().isAlive()) {
                    api.getOcrThread().interrupt();
                    api.setOcrThread(null);
                }
                // confirm runs last, after the dialog, strings, OCR thread and recognizing flag
                // have all been reset.
                api.setRecognizing(false);
                api.confirm();
                break;

            case noNetState:
                // The context is used without a null check, so it must be present when code 2 or 3
                // arrives.
                Toast.makeText(api.getContext().getApplicationContext(), "当前没有可用网络无法识别！",
                        Toast.LENGTH_SHORT).show();
                if (api.getOcrRecognitionThread() != null) {
                    api.getOcrRecognitionThread().clearDrawing();
                }
                // 若进度环不为空,那么隐藏当前进度环
                if (api.getProgressDialog() != null) {
                    api.getProgressDialog().cancel();
                    api.setProgressDialog(null);
                }
                break;

            case errorStateCode:
                // "-1" clears the OCR state and shows the configured text only when it is
                // non-empty; any other code is shown as is.
                if (api.getResultCode().equals("-1")) {
                    api.clearOcrState();
                    if (!api.getConfig().distinguishErrorText.equals("")) {
                        Toast.makeText(api.getContext().getApplicationContext(),
                                api.getConfig().distinguishErrorText, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(api.getContext().getApplicationContext(), api.getResultCode(),
                            Toast.LENGTH_SHORT).show();
                }
                if (api.getOcrRecognitionThread() != null) {
                    api.getOcrRecognitionThread().clearDrawing();
                }
                // 若OCR线程类不为空并且线程正常工作的话，立即销毁该线程
                if (api.getOcrThread() != null && api.getOcrThread().isAlive()) {
                    // interrupt only requests a stop, and the reference is dropped at once, so
                    // later checks no longer see this thread even while it finishes.
                    api.getOcrThread().interrupt();
                    api.setOcrThread(null);
                }
                if (api.getProgressDialog() != null) {
                    api.getProgressDialog().cancel();
                    api.setProgressDialog(null);
                }
                break;
            default:
                break;
        }
    }

}
