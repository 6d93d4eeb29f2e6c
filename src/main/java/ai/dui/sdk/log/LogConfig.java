/*
 * Holds immutable logging settings built through the nested Builder, which fills in defaults from
 * the Context and lets callers override any of them with chained setters before build() copies
 * them into a LogConfig. The defaults are console level 0, file level 2, salvage off, interval
 * 600000, delay 30000, and log and output-cache directories under the external cache directory, or
 * under the internal cache directory when the external one is missing or cannot be written.
 */
package ai.dui.sdk.log;

import android.content.Context;

import java.io.File;

public class LogConfig {
    public final String apiKey;
    public final String apiSecret;
    public final String deviceId;
    public final String fileLogDir;
    public final String outputCacheDir;
    public final int consoleLogLevel;
    public final int fileLogLevel;
    public final boolean salvageEnabled;
    public final int intervalTime;
    public final int delayTime;
    public final int cacheDays;

    /**
     * Copies every Builder field, so later changes to the Builder do not affect this instance; no
     * value is validated.
     */
    public LogConfig(Builder b) {
        this.consoleLogLevel = b.consoleLogLevel;
        this.fileLogLevel = b.fileLogLevel;
        this.fileLogDir = b.fileLogDir;
        this.outputCacheDir = b.outputCacheDir;

        this.apiKey = b.apiKey;
        this.apiSecret = b.apiSecret;
        this.deviceId = b.deviceId;
        this.salvageEnabled = b.salvageEnabled;
        this.intervalTime = b.intervalTime;
        this.delayTime = b.delayTime;
        this.cacheDays = b.cacheDays;
    }

    @Override
    public String toString() {
        // Leaves out apiSecret and cacheDays, and prints apiKey under the label appId.
        return "LogConfig{" +
                "consoleLogLevel=" + consoleLogLevel +
                ", fileLogLevel=" + fileLogLevel +
                ", fileLogDir='" + fileLogDir + '\'' +
                ", outputCacheDir='" + outputCacheDir + '\'' +
                ", appId='" + apiKey + '\'' +
                ", deviceId='" + deviceId + '\'' +
                ", salvageEnabled=" + salvageEnabled +
                ", intervalTime=" + intervalTime +
                ", delayTime=" + delayTime +
                '}';
    }

    public static class Builder {
        public int consoleLogLevel ;
        public int fileLogLevel;
        public String fileLogDir;
        public String outputCacheDir;

        public String apiKey ;
        public String apiSecret;
        public String deviceId;
        public boolean salvageEnabled;
        public int intervalTime;
        public int delayTime;
        public int cacheDays;

        /**
         * The Context is used only to pick the cache directory; cacheDays is not set here, so it
         * keeps the int default of 0.
         */
        public Builder(Context context) {
            this.consoleLogLevel = 0;
            this.fileLogLevel = 2;

            this.apiKey = null;
            this.apiSecret = null;
            this.deviceId = null;
            this.salvageEnabled = false;
            this.intervalTime = 600000;
            this.delayTime = 30000;

            // getExternalCacheDir can return null when shared storage is unavailable, and canWrite
            // covers storage that is present but read-only; either case falls back to the
            // app-private getCacheDir.
            File cacheDir = context.getExternalCacheDir();
            if (cacheDir == null || !cacheDir.canWrite()) {
                cacheDir = context.getCacheDir();
            }

            // Example: with a cache directory of /x, logs go to /x/alog and the output cache to
            // /x/alog-output-cache, as absolute paths fixed when the Builder is created.
            this.fileLogDir = new File(cacheDir, "alog").getAbsolutePath();
            this.outputCacheDir = new File(cacheDir, "alog-output-cache").getAbsolutePath();
        }

        /**
         * The Builder can be reused, and each build() captures its values at that moment.
         */
        public LogConfig build() {
            return new LogConfig(this);
        }

        /**
         * Each setter returns this so calls can be chained, for example new
         * Builder(ctx).setFileLogLevel(3).build().
         */
        public Builder setConsoleLogLevel(int consoleLogLevel) {
            this.consoleLogLevel = consoleLogLevel;
            return this;
        }

        public Builder setFileLogLevel(int fileLogLevel) {
            this.fileLogLevel = fileLogLevel;
            return this;
        }

        /**
         * Replaces the directory derived from the Context, without checking that the path exists
         * or can be written.
         */
        public Builder setFileLogDir(String fileLogDir) {
            this.fileLogDir = fileLogDir;
            return this;
        }

        public Builder setOutputCacheDir(String outputCacheDir) {
            this.outputCacheDir = outputCacheDir;
            return this;
        }

        public Builder setApiKey(String apiKey) {
            this.apiKey = apiKey;
            return this;
        }

        public Builder setApiSecret(String apiSecret) {
            this.apiSecret = apiSecret;
            return this;
        }

        public Builder setDeviceId(String deviceId) {
            this.deviceId = deviceId;
            return this;
        }

        public Builder setSalvageEnabled(boolean salvageEnabled) {
            this.salvageEnabled = salvageEnabled;
            return this;
        }

        public Builder setIntervalTime(int intervalTime) {
            this.intervalTime = intervalTime;
            return this;
        }

        public Builder setDelayTime(int delayTime) {
            this.delayTime = delayTime;
            return this;
        }

        public Builder setCacheDays(int cacheDays) {
            this.cacheDays = cacheDays;
            return this;
        }

    }
}
