/*
 * Holds one BleClient shared by all callers, created when the class loads.
 */
package app.ble;

public abstract class BleConfig {
    public static final BleClient client = new BleClient();

}
