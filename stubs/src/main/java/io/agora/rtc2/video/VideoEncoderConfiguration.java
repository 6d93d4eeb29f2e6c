// Stand-in for the Agora RTC SDK (io.agora.rtc2.video): the encoder settings.
package io.agora.rtc2.video;

public class VideoEncoderConfiguration {
    public static class VideoDimensions {
        public final int width;
        public final int height;
        public VideoDimensions(int width, int height) { this.width = width; this.height = height; }
    }

    /**
     * Each enum and the dimensions constant offer one value, whereas Agora's classes define
     * several of each.
     */
    public enum FRAME_RATE { FRAME_RATE_FPS_15 }
    public enum ORIENTATION_MODE { ORIENTATION_MODE_ADAPTIVE }

    public static final VideoDimensions VD_640x360 = new VideoDimensions(640, 360);

    public VideoDimensions dimensions;
    public FRAME_RATE frameRate;
    public int bitrate;
    public ORIENTATION_MODE orientationMode;

    public VideoEncoderConfiguration(VideoDimensions dimensions, FRAME_RATE frameRate, int bitrate, ORIENTATION_MODE orientationMode) {
        this.dimensions = dimensions;
        this.frameRate = frameRate;
        this.bitrate = bitrate;
        this.orientationMode = orientationMode;
    }
}
