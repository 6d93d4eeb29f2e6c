// Stand-in for Huawei ScanKit's HmsScanBase: the scan-type constant the app names.
package com.huawei.hms.ml.scan;

public class HmsScanBase {
    public static final int QRCODE_SCAN_TYPE = 1;
}
