// Stand-in for Huawei ScanKit's RemoteView (camera scanning view): an empty frame with no camera;
// results come only through deliver(), the torch is a flag.
package com.huawei.hms.hmsscankit;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.widget.FrameLayout;
import com.huawei.hms.ml.scan.HmsScan;

public class RemoteView extends FrameLayout {
    public interface OnResultCallback { void onResult(HmsScan[] result); }

    private OnResultCallback callback;
    private boolean paused;
    private boolean light;

    RemoteView(Context context) { super(context); }

    public void setOnResultCallback(OnResultCallback callback) { this.callback = callback; }

    /** Hands a scan result to the callback, as the camera would; ignored while paused. */
    public void deliver(HmsScan... result) {
        if (!paused && callback != null) callback.onResult(result);
    }

    public void pauseContinuouslyScan() { paused = true; }
    public void resumeContinuouslyScan() { paused = false; }
    public void switchLight() { light = !light; }
    public boolean getLightStatus() { return light; }
    public void onCreate(Bundle savedInstanceState) {}
    public void onStart() {}
    public void onResume() {}
    public void onPause() {}
    public void onStop() {}
    public void onDestroy() {}

    public static class Builder {
        private Context context;

        public Builder setContext(Activity activity) { context = activity; return this; }
        public Builder setBoundingBox(Rect rect) { return this; }
        public Builder setContinuouslyScan(boolean continuously) { return this; }
        public Builder setFormat(int format, int... formats) { return this; }
        public RemoteView build() { return new RemoteView(context); }
    }
}
