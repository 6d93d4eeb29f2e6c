/*
 * Handles drawing-side messages by code. Code 1 takes the finished handwriting bitmap, builds two
 * scaled images and forwards them to the recognition handler. Code 2 reports that no network is
 * available, and code 3 reports a recognition error. Both clear the drawing afterwards. Code 1
 * first checks the character limit and sends code 4 to the recognition handler instead of images
 * when the limit is reached.
 */
package cn.org.bjca.anysign.core;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.util.ArrayList;

final class DrawMessageHandler extends Handler {
    private BJCAAnySignAbsSingleInputApi api;

    public DrawMessageHandler(BJCAAnySignAbsSingleInputApi api) {
        this.api = api;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // Nothing is handled unless both the OCR drawing thread object and the context exist; the
        // branches below check again because these references can change between messages.
        if (api.getOcrRecognitionThread() != null && api.getContext() != null) {
            // Local constants for the three handled codes; any other value falls to default and is
            // ignored.
            final int errorStateCode = 3;
            final int noNetState = 2;
            final int presentFontEmpty = 1;
            switch (msg.what) {
                case presentFontEmpty:
                    if (api.getOcrRecognitionThread() != null &&
                            api.getInputView() != null) {
                        // The drawn flag is cleared before the limit check, so it is reset even
                        // when the message ends early because the limit was reached.
                        api.getOcrRecognitionThread().isDrawn = false;
                        /**
                         * 判断当前输入框能否继续输入字符
                         */
                        if (!((api.getInputView().getSelectionStartWithoutLineBreak() / 4 < api.getMaxCharCount()))
                                || !(api.getInputView().getEditableWithoutLineBreak()
                                .length() / 4 < api.getMaxCharCount())) {
                            // 输入字数已达上限
                            Message message = api.getRecognitionHandler().obtainMessage();
                            // The cursor position and the text length, both without line breaks,
                            // are divided by 4 before being compared with the maximum. With a
                            // maximum of 5, a length of 20 gives 20 / 4 = 5, which is not below 5,
                            // so code 4 is sent here and no bitmap is built.
                            message.what = 4;
                            api.getRecognitionHandler().sendMessage(message);
                            // Returning here skips fetching the bitmap and resetting the corners.
                            return;
                        }
                        Bitmap pieces;
                        // If fetching the fixed bitmap throws anything, the stack trace is printed
                        // and the message is dropped with the corners left unchanged.
                        try {
                            pieces = api.getOcrRecognitionThread().getFixedBitmap();
                        } catch (Throwable e) {
                            e.printStackTrace();
                            return;
                        }
                        // Corners are reset only after a bitmap was obtained successfully.
                        api.getOcrRecognitionThread().resetCorners();
                        // Both images start from the same source size: this one targets the static
                        // default width and height.
                        Bitmap bitmap = api.createScaledBitmap(pieces.getWidth(), pieces.getHeight(),
                                BJCAAnySignAbsSingleInputApi.getDefaultWidth(),
                                BJCAAnySignAbsSingleInputApi.getDefaultHeight());
                        // The second image targets the configured single_width and single_height
                        // instead.
                        Bitmap samePic = api.createScaledBitmap(pieces.getWidth(),
                                pieces.getHeight(), api.getConfig().single_width,
                                api.getConfig().single_height);
                        // The list order is fixed: index 0 holds the default-size image and index
                        // 1 the configured-size one.
                        ArrayList<Bitmap> images = new ArrayList<>();
                        images.add(bitmap);
                        images.add(samePic);
                        // The message is forwarded with the same code 1 and the image list as its
                        // payload.
                        Message message = api.getRecognitionHandler().obtainMessage();
                        message.what = presentFontEmpty;
                        message.obj = images;
                        api.getRecognitionHandler().sendMessage(message);
                    }
                    break;
                case noNetState:
                    if (api.getContext() != null && api.getOcrRecognitionThread() != null) {
                        Toast.makeText(api.getContext().getApplicationContext(),
                                "当前没有可用网络无法识别！", Toast.LENGTH_SHORT).show();
                        api.getOcrRecognitionThread().clearDrawing();
                    }
                    break;
                // A result code of "-1" clears the OCR state and shows the configured error text
                // only if that text is non-empty. Any other code is itself shown as the toast
                // text. getResultCode must not return null here.
                case errorStateCode:
                    if (api.getResultCode().equals("-1")) {
                        api.clearOcrState();
                        // 如果客户配置了识别错误的提示语，那么改变显示的错误提示
                        if (!api.getConfig().distinguishErrorText.equals("")) {
                            if (api.getContext() != null) {
                                Toast.makeText(api.getContext().getApplicationContext(), api.getConfig().distinguishErrorText, Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else {
                        if (api.getContext() != null) {
                            Toast.makeText(api.getContext().getApplicationContext(),
                                    api.getResultCode(), Toast.LENGTH_SHORT).show();
                        }
                    }
                    // The drawing is cleared on both error paths, after any toast.
                    if (api.getOcrRecognitionThread() != null) {
                        api.getOcrRecognitionThread().clearDrawing();
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
