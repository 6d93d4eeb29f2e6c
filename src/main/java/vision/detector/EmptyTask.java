package vision.detector;

import app.camera.TaggedDispatcher;

import java.util.concurrent.Callable;

/** A no-op callable handed to the detector resource when a detector is created. */
public final class EmptyTask implements Callable {
    public static final EmptyTask INSTANCE = new EmptyTask();

    /**
     * Does nothing and returns null; only its completion after the model load matters.
     */
    @Override
    public final Object call() {
        TaggedDispatcher logger = MobileVisionBase.logger;
        return null;
    }
}
