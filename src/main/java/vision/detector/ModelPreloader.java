/*
 * Serves two roles. As a FailureListener, it checks whether error logging is enabled for the
 * MobileVisionBase tag and builds a preload error message. As a ComponentFactory, it returns a new
 * ModelPreloader once the set of DetectorRegistration entries has been checked. The three static
 * instances are separate objects with identical behaviour.
 */
package vision.detector;

import android.util.Log;

import app.camera.TaggedDispatcher;
import app.core.HashCombiner;

import components.ComponentFactory;
import components.ComponentLookup;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import tasks.FailureListener;

/** Failure listener for model preloading and component factory for the detectors. */
public final class ModelPreloader implements FailureListener, ComponentFactory {

    public static final ModelPreloader lifecycleTask = new ModelPreloader();

    public static final ModelPreloader successListener = new ModelPreloader();

    public static final ModelPreloader failureListener = new ModelPreloader();

    @Override
    public Object create(ComponentLookup container) {
        Set registrars = container.setOf(DetectorRegistration.class);
        ModelPreloader instance = new ModelPreloader();
        new HashMap<>();
        new HashMap<>();
        Iterator iterator = registrars.iterator();
        // Only an empty registration set yields an instance; any entry at all makes
        // HashCombiner.unexpectedElement supply the exception that is thrown.
        if (iterator.hasNext()) {
            throw HashCombiner.unexpectedElement(iterator);
        }
        return instance;
    }

    @Override
    public void onFailure(Exception exception) {
        TaggedDispatcher logger = MobileVisionBase.logger;
        if (Log.isLoggable((String) logger.first, 6)) {
            String prefix = (String) logger.second;
            if (prefix != null) {
                // Only the message is built; nothing is written to the log.
                prefix.concat("Error preloading model resource");
            }
        }
    }
}
