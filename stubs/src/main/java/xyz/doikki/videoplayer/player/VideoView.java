// Stand-in for DKPlayer's VideoView: no decoder here; keeps the url, controller, factory and the
// play state (playing / paused / released) the screen drives.
package xyz.doikki.videoplayer.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Tracks url, factory, fullscreen flag and play state without decoding, so nothing plays or
 * renders.
 */
public class VideoView extends FrameLayout {
    public static final int STATE_IDLE = 0, STATE_PLAYING = 3, STATE_PAUSED = 4, STATE_RELEASED = 8;

    private String url;
    private PlayerFactory factory;
    private int state = STATE_IDLE;
    private boolean fullScreen;

    public VideoView(Context context) { super(context); }

    public VideoView(Context context, AttributeSet attrs) { super(context, attrs); }

    public VideoView(Context context, AttributeSet attrs, int defStyleAttr) { super(context, attrs, defStyleAttr); }

    public void setUrl(String url) { this.url = url; }

    public String getUrl() { return url; }

    /**
     * Only sets a flag here, while DKPlayer's VideoView also moves its player into the window's
     * decor view.
     */
    public void startFullScreen() { fullScreen = true; }

    public boolean isFullScreen() { return fullScreen; }

    public void setVideoController(View controller) {
        removeAllViews();
        if (controller != null) addView(controller);
    }

    public void setPlayerFactory(PlayerFactory factory) { this.factory = factory; }

    public void start() { if (url != null) state = STATE_PLAYING; }

    public void pause() { if (state == STATE_PLAYING) state = STATE_PAUSED; }

    public void resume() { if (state == STATE_PAUSED) state = STATE_PLAYING; }

    public void release() { state = STATE_RELEASED; }

    public int getCurrentPlayState() { return state; }
}
