package app.ble;

import app.core.ComponentHost;

public abstract class BleConfig {
    /**
     * A single shared instance, created when this class first loads.
     */
    public static final ComponentHost settings = new ComponentHost(15, false);

}
