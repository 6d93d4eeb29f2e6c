/*
 * Runs a single detection as a Callable: it passes the frame to the detector's resource and
 * returns the result list unchanged. The call is bracketed by a trace section that is started
 * first and closed afterwards, including when detection throws, so a started section is always
 * closed.
 */
package vision.detector;

import detection.DetectorImpl;

import errors.DetectionException;

import image.FrameImage;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import trace.NoOpTraceSection;
import trace.TraceFlags;
import trace.TraceSection;
import trace.TraceSetup;

public final class DetectorResourceTask implements Callable {
    public final DetectorImpl detector;
    public final FrameImage request;

    public DetectorResourceTask(DetectorImpl detector, FrameImage request) {
        this.detector = detector;
        this.request = request;
    }

    @Override
    public final Object call() throws DetectionException {
        DetectorImpl detector = this.detector;
        FrameImage request = this.request;

        HashMap sections = TraceSection.SECTIONS;
        TraceSetup.init();
        int traceLevel = TraceFlags.level;
        TraceSetup.init();
        TraceSection trace;
        if (!Boolean.parseBoolean("")) {
            trace = NoOpTraceSection.INSTANCE;
        } else {
            HashMap traces = TraceSection.SECTIONS;
            // Trace sections are cached by name in the shared SECTIONS map, so the first run
            // creates the section and later runs reuse it.
            if (traces.get("detectorTaskWithResource#run") == null) {
                traces.put("detectorTaskWithResource#run", new TraceSection("detectorTaskWithResource#run"));
            }
            trace = (TraceSection) traces.get("detectorTaskWithResource#run");
        }

        trace.start();
        List result;
        try {
            result = detector.resource.detect(request);
        } catch (Throwable error) {
            try {
                trace.close();
            } catch (Throwable suppressed) {
                try {
                    Object[] args = {suppressed};
                    Class[] types = {Throwable.class};
                    Throwable.class.getDeclaredMethod("addSuppressed", types).invoke(error, args);
                } catch (Exception ignored) {
                }
            }
            throw error;
        }
        trace.close();
        return result;
    }
}
