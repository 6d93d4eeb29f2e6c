// Stand-in for the Agora RTC SDK (io.agora.rtc2.video): where a video stream is drawn.
package io.agora.rtc2.video;

import android.view.View;

public class VideoCanvas {
    public static final int RENDER_MODE_HIDDEN = 1;
    public View view;
    public int renderMode;
    public int uid;

    public VideoCanvas(View view, int renderMode, int uid) {
        this.view = view;
        this.renderMode = renderMode;
        this.uid = uid;
    }

    public VideoCanvas(View view, int renderMode, int mirrorMode, int sourceType, int uid) {
        this(view, renderMode, uid);
    }
}
