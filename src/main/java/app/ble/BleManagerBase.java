/*
 * Shared base for the manager: it holds the context, the listener and the notification descriptor
 * UUID, and delivers numbered events to the listener.
 */
package app.ble;

import android.content.Context;

import java.util.UUID;

public abstract class BleManagerBase {

    public static final UUID CLIENT_CONFIG_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public Context context;
    public DataCallback callback;

    static {
        UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    }

    /**
     * Drops the event while no listener is set, and swallows any exception the listener throws,
     * IOException included.
     */
    public final void sendCallback(int type, Object message) {
        try {
            if (callback == null) {
                return;
            }
            callback.notify(type, message);
        } catch (Exception ignored) {

        }
    }
}
