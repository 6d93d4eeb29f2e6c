// Stand-in for the Agora RTC SDK (io.agora.rtc2): the constants AgoraHelper uses.
package io.agora.rtc2;

public class Constants {
    public static final int CHANNEL_PROFILE_LIVE_BROADCASTING = 1;

    public enum VideoSourceType { VIDEO_SOURCE_CAMERA_PRIMARY, VIDEO_SOURCE_SCREEN_PRIMARY }

    public enum AudioScenario {
        DEFAULT;

        public static int getValue(AudioScenario scenario) { return scenario.ordinal(); }
    }
}
