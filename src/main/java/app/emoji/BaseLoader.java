/*
 * Holds a loader's state flag, starting at 0, its result callback, and a LoaderCallbacks instance
 * created for each loader.
 */
package app.emoji;

public abstract class BaseLoader {
    public final LoaderCallbacks callbacks;
    public final ResultCallback listener;
    public int state = 0;

    public BaseLoader(ResultCallback resultCallback) {
        LoaderCallbacks loaderCallbacks = new LoaderCallbacks();
        this.callbacks = loaderCallbacks;
        this.listener = resultCallback;
    }
}
