// Stand-in for Huawei ScanKit's HmsScan (scan result): only the decoded text the app reads.
package com.huawei.hms.ml.scan;

import android.os.Parcel;
import android.os.Parcelable;

public class HmsScan implements Parcelable {
    public String originalValue = "";

    public HmsScan() {}

    public HmsScan(String originalValue) { this.originalValue = originalValue; }

    public String getOriginalValue() { return originalValue; }

    public void setOriginalValue(String value) { originalValue = value; }

    @Override public int describeContents() { return 0; }

    /**
     * Only the decoded text is parcelled, unlike ScanKit's HmsScan, which also carries the scan
     * type and corner points.
     */
    @Override public void writeToParcel(Parcel dest, int flags) { dest.writeString(originalValue); }

    public static final Creator<HmsScan> CREATOR = new Creator<HmsScan>() {
        @Override public HmsScan createFromParcel(Parcel in) { return new HmsScan(in.readString()); }
        @Override public HmsScan[] newArray(int size) { return new HmsScan[size]; }
    };
}
