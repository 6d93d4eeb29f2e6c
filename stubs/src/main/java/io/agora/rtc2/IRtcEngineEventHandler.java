// Stand-in for the Agora RTC SDK (io.agora.rtc2): engine callbacks, all empty by default.
package io.agora.rtc2;

public abstract class IRtcEngineEventHandler {
    public void onError(int err) {}
    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {}
    public void onUserJoined(int uid, int elapsed) {}
    public void onUserOffline(int uid, int reason) {}
    public void onUserMuteAudio(int uid, boolean muted) {}
    public void onUserMuteVideo(int uid, boolean muted) {}
    public void onLocalVideoStateChanged(Constants.VideoSourceType source, int state, int error) {}
}
