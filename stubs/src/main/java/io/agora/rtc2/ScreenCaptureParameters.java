// Stand-in for the Agora RTC SDK (io.agora.rtc2): screen-share capture settings.
package io.agora.rtc2;

public class ScreenCaptureParameters {
    /**
     * Both start at zero here; Agora's SDK defaults are nonzero.
     */
    public static class VideoCaptureParameters { public int width; public int height; public int framerate; }
    public static class AudioCaptureParameters { public int captureSignalVolume; }

    public boolean captureVideo;
    public boolean captureAudio;
    public VideoCaptureParameters videoCaptureParameters = new VideoCaptureParameters();
    public AudioCaptureParameters audioCaptureParameters = new AudioCaptureParameters();
}
