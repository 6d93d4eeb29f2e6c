// Stand-in for Huawei ScanKit's HmsScanAnalyzerOptions: holds the scan types and photo mode.
package com.huawei.hms.ml.scan;

public class HmsScanAnalyzerOptions {
    public final int scanTypes;
    public final boolean photoMode;

    HmsScanAnalyzerOptions(int scanTypes, boolean photoMode) {
        this.scanTypes = scanTypes;
        this.photoMode = photoMode;
    }

    public static class Creator {
        private int types;
        private boolean photo;

        public Creator setHmsScanTypes(int type, int... others) {
            types = type;
            for (int t : others) types |= t;
            return this;
        }

        public Creator setPhotoMode(boolean photoMode) { photo = photoMode; return this; }

        public HmsScanAnalyzerOptions create() { return new HmsScanAnalyzerOptions(types, photo); }
    }
}
