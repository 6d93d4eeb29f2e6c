/*
 * Load listener: success does nothing by default, failure must be implemented.
 */
package app.emoji;

public abstract class Listener {
    public void onSuccess() {
    }

    public abstract void onFailure();
}
