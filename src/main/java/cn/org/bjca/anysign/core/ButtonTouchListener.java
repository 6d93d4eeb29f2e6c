/*
 * Handles touches on the confirm, overlay, close and cancel views of a single-input signature
 * dialog, acting on the dialog's state through static accessors of BJCAAnySignAbsSingleInputApi.
 * Touches are throttled to one per second. A confirm touch passes a fixed chain of checks: the pad
 * exists, something is drawn, any pending photo is taken, handwriting recognition runs within its
 * error limit, and video recording is stopped. Only when none of these stops the chain does it
 * confirm. The overlay and close views clear the pad and dismiss the dialog, and the cancel view
 * cancels it.
 */
package cn.org.bjca.anysign.core;

import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

final class ButtonTouchListener implements View.OnTouchListener {

    private BJCAAnySignAbsSingleInputApi api;
    private TextView confirmView;
    private RelativeLayout overlayLayout;
    private ImageButton closeButton;
    private TextView cancelView;

    public ButtonTouchListener(BJCAAnySignAbsSingleInputApi api,TextView confirmView, RelativeLayout overlayLayout, ImageButton closeButton ,TextView cancelView) {
        this.api = api;
        this.confirmView = confirmView;
        this.overlayLayout = overlayLayout;
        this.closeButton = closeButton;
        this.cancelView = cancelView;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        // Debounce: a touch within 1000 ms of the last accepted one is dropped. For example, a
        // last touch at 5000 ms and a new one at 5800 ms gives 800 < 1000, so it returns false.
        // The timestamp is stored before the view is identified, so a touch on any other view also
        // restarts the window.
        if (System.currentTimeMillis() - BJCAAnySignAbsSingleInputApi.lastTouchTimeOf(api) < 1000) {
            return false;
        }
        BJCAAnySignAbsSingleInputApi.setLastTouchTime(api, System.currentTimeMillis());
        if (view.equals(confirmView)) {
            if (BJCAAnySignAbsSingleInputApi.signaturePadOf(api) == null) {
                return false;
            }
            if (!BJCAAnySignAbsSingleInputApi.signaturePadOf(api).isDrawn) {
                Toast toast = Toast.makeText(BJCAAnySignAbsSingleInputApi.contextOf(api), "请输入签名信息", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                return false;
            }
            // While a photo is still pending, only the picture is taken here. PictureTakenCallback
            // then continues with the same recognition and confirm chain once the image arrives.
            if(BJCAAnySignAbsSingleInputApi.photoPendingOf(api)){
                BJCAAnySignAbsSingleInputApi.takePhoto(api);
                return false;
            }
            // With recognition on, a positive ocrErrorTime caps the attempts. For example, with a
            // limit of 3 and 3 recorded errors, isMaxOCR is set and control falls through to video
            // or confirm. A limit of 0 or less always recognises and returns here.
            if (BJCAAnySignAbsSingleInputApi.configOf(api).isdistinguish) {
                if (BJCAAnySignAbsSingleInputApi.configOf(api).ocrErrorTime > 0) {
                    if (BJCAAnySignAbsSingleInputApi.ocrErrorCountOf(api) >= BJCAAnySignAbsSingleInputApi.configOf(api).ocrErrorTime) {
                        BJCAAnySignAbsSingleInputApi.isMaxOCR = true;
                    } else {
                        api.touchDistinguish();
                        return true;
                    }
                } else {
                    api.touchDistinguish();
                    return true;
                }
            }
            // When video is enabled, recording is stopped before touchVideoData, and confirm is
            // not called on this path.
            if (BJCAAnySignAbsSingleInputApi.videoEnabledOf(api)) {
                if(BJCAAnySignAbsSingleInputApi.videoRecorderOf(api) != null){
                    BJCAAnySignAbsSingleInputApi.videoRecorderOf(api).stopVideo();
                }
                api.touchVideoData();
                return false;
            }
            api.confirm();
        } else if (view.equals(overlayLayout)) {
            // Overlay and close both discard the drawn strokes before dismissing, so a reopened
            // dialog starts with an empty pad.
            BJCAAnySignAbsSingleInputApi.signaturePadOf(api).clearDrawing();  // 手写清除重画
            api.dismiss();
            return true;
        } else if (view.equals(closeButton)) {
            BJCAAnySignAbsSingleInputApi.signaturePadOf(api).clearDrawing();  // 清除已画笔迹
            api.dismiss();
            return true;
        } else if(view.equals(cancelView)){
            api.cancel(); // 当前取消业务
            return true;
        }
        return false;
    }
}
