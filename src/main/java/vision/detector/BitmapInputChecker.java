package vision.detector;

import android.os.SystemClock;
import android.util.Log;

import app.camera.TaggedDispatcher;

import checks.NullChecks;

import image.FrameImage;

import java.util.LinkedList;
import java.util.concurrent.TimeUnit;

/** Checks if users pass in Bitmap objects during streaming mode and builds warning messages. */
public final class BitmapInputChecker {
    public static final TaggedDispatcher logger = new TaggedDispatcher("StreamingFormatChecker", 20);

    /** The number of frames we'd like to keep the timestamps for. */
    private static final int FRAMES_NUM = 5;
    /** The time interval within which frames should not arrive too often. */
    private static final int MIN_INTERVAL_MS = 5000;

    public final LinkedList frameTimestamps = new LinkedList<>();

    /** When the last warning is thrown. Needed to avoid spamming warning messages. */
    public long lastWarningTime = -1;

    /** Checks the frame that users pass in; Bitmap frames passed in too often trigger a warning message. */
    public void checkFrame(FrameImage request) {
        // Should not check frame if it is not Bitmap.
        if (request.format != -1) {
            return;
        }
        // elapsedRealtime is monotonic, so changing the wall clock cannot shrink or stretch the
        // measured interval.
        long currentTime = SystemClock.elapsedRealtime();
        frameTimestamps.add(currentTime);
        // The list holds at most FRAMES_NUM timestamps, oldest first; one is added per Bitmap
        // frame, so it never exceeds FRAMES_NUM + 1 before trimming.
        if (frameTimestamps.size() > FRAMES_NUM) {
            // Removes the oldest one when there are more than "FRAMES_NUM" frames.
            frameTimestamps.removeFirst();
        }
        // No check until five Bitmap frames have been seen. Example: frames at 0, 1000, 2000, 3000
        // and 4000 ms give diff 4000 < 5000, so a warning is due.
        if (frameTimestamps.size() == FRAMES_NUM) {
            // Checks to see how frequently users pass us frames.
            Long oldestTime = (Long) frameTimestamps.peekFirst();
            NullChecks.checkNotNull(oldestTime);
            long diff = currentTime - oldestTime;
            // Warnings are spaced at least 5 seconds apart; -1 means none has been issued yet.
            if (diff < MIN_INTERVAL_MS
                    && (lastWarningTime == -1
                    || currentTime - lastWarningTime >= TimeUnit.SECONDS.toMillis(5))) {
                // Recorded before the level check, so the 5 s gap applies even when Log.WARN
                // (level 5) is disabled.
                lastWarningTime = currentTime;
                if (Log.isLoggable((String) logger.first, 5)) {
                    String prefix = (String) logger.second;
                    if (prefix != null) {
                        // Only the message is built; nothing is written to the log.
                        prefix.concat(
                                "ML Kit has detected that you seem to pass camera frames to the detector as a Bitmap"
                                        + " object. This is inefficient. Please use YUV_420_888 format for camera2 API or NV21"
                                        + " format for (legacy) camera API and directly pass down the byte array to ML Kit.");
                    }
                }
            }
        }
    }
}
