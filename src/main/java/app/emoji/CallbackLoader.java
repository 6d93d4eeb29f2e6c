/*
 * A concrete BaseLoader that adds nothing beyond the base constructor.
 */
package app.emoji;

public final class CallbackLoader extends BaseLoader {
    public CallbackLoader(ResultCallback resultCallback) {
        super(resultCallback);
    }
}
