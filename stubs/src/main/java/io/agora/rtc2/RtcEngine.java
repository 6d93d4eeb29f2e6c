// Stand-in for the Agora RTC SDK (io.agora.rtc2): a local engine with no media or Agora cloud; it keeps
// the channel and publishing state and reports joins and screen capture through the event handler; engines of
// this process in one channel (members' screens side by side) see each other join, leave and mute.
package io.agora.rtc2;

import io.agora.rtc2.video.VideoCanvas;
import io.agora.rtc2.video.VideoEncoderConfiguration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public class RtcEngine {
    private static final Map<String, List<RtcEngine>> CHANNELS = new ConcurrentHashMap<>();
    private static RtcEngine instance;
    private final RtcEngineConfig config;
    private String channel;
    private int uid;
    private boolean previewing;
    private boolean screenCapturing;
    private boolean localAudioMuted;
    private boolean localVideoMuted;
    private ChannelMediaOptions options = new ChannelMediaOptions();

    private RtcEngine(RtcEngineConfig config) { this.config = config; }

    public static synchronized RtcEngine create(RtcEngineConfig config) {
        if (config == null || config.mAppId == null || config.mAppId.isEmpty()) {
            throw new IllegalArgumentException("appId is empty");
        }
        instance = new RtcEngine(config);
        return instance;
    }

    public static synchronized void destroy() { instance = null; }

    /**
     * Fixed text, whereas Agora's getSdkVersion reports the version of the SDK actually loaded.
     */
    public static String getSdkVersion() { return "4.0.0-standin"; }

    public int setParameters(String parameters) { return 0; }

    public int setVideoEncoderConfiguration(VideoEncoderConfiguration configuration) { return 0; }

    /**
     * Agora joins asynchronously and calls onJoinChannelSuccess later on a callback thread, and it
     * replaces a uid of 0 with an assigned user ID. Here the handler runs inside this call and
     * reports the uid exactly as passed, 0 included.
     */
    public int joinChannel(String token, String channelName, int uid, ChannelMediaOptions options) {
        if (channelName == null || channelName.isEmpty()) return -2;
        channel = channelName;
        this.uid = uid;
        this.options = options;
        if (config.mEventHandler != null) config.mEventHandler.onJoinChannelSuccess(channelName, uid, 0);
        List<RtcEngine> members = CHANNELS.computeIfAbsent(channelName, k -> new CopyOnWriteArrayList<>());
        for (RtcEngine other : members) {
            other.report(h -> h.onUserJoined(uid, 0));
            report(h -> h.onUserJoined(other.uid, 0));
        }
        members.add(this);
        return 0;
    }

    public int leaveChannel() {
        if (channel != null && CHANNELS.get(channel).remove(this)) toOthers(h -> h.onUserOffline(uid, 0));
        channel = null;
        return 0;
    }

    private void report(Consumer<IRtcEngineEventHandler> event) {
        if (config.mEventHandler != null) event.accept(config.mEventHandler);
    }

    private void toOthers(Consumer<IRtcEngineEventHandler> event) {
        if (channel != null) for (RtcEngine other : CHANNELS.get(channel)) if (other != this) other.report(event);
    }

    public int updateChannelMediaOptions(ChannelMediaOptions options) {
        if (channel == null) return -7;
        this.options = options;
        return 0;
    }

    public int enableVideo() { return 0; }
    public int setupLocalVideo(VideoCanvas canvas) { return 0; }
    public int setupRemoteVideo(VideoCanvas canvas) { return 0; }
    public int startPreview() { previewing = true; return 0; }
    public int startPreview(Constants.VideoSourceType source) { previewing = true; return 0; }
    public int stopPreview() { previewing = false; return 0; }
    public int muteLocalAudioStream(boolean muted) { localAudioMuted = muted; toOthers(h -> h.onUserMuteAudio(uid, muted)); return 0; }
    public int muteLocalVideoStream(boolean muted) { localVideoMuted = muted; toOthers(h -> h.onUserMuteVideo(uid, muted)); return 0; }
    public int switchCamera() { return 0; }

    public int startScreenCapture(ScreenCaptureParameters parameters) {
        screenCapturing = true;
        if (config.mEventHandler != null) {
            config.mEventHandler.onLocalVideoStateChanged(Constants.VideoSourceType.VIDEO_SOURCE_SCREEN_PRIMARY, 2, 0);
        }
        return 0;
    }

    public int stopScreenCapture() { screenCapturing = false; return 0; }
}
