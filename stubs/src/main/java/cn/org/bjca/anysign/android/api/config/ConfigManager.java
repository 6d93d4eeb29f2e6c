// Stand-in for the BJCA AnySign SDK's configuration manager: the stand-in pad has no buffered configuration.
package cn.org.bjca.anysign.android.api.config;

import android.content.Context;

public class ConfigManager {
    private static ConfigManager instance;

    public static synchronized ConfigManager getInstance(Context context) {
        if (instance == null) instance = new ConfigManager();
        return instance;
    }

    public void clearBuffer() {
    }
}
