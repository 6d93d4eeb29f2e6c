package com.alibaba.sdk.android.httpdns.b;

import java.util.ArrayList;

public class e_2 {
    public String a;
    public ArrayList<g_2> a_6;
    public String b;
    public ArrayList<g_2> b_4;
    public String host;
    public long id;
    public String m;
    public String n;

    @Override
    public String toString() {
        // 128 is only a starting capacity; the builder grows for hosts with many IP records.
        StringBuilder builder = new StringBuilder(128);
        builder.append("[HostRecord] id:");
        builder.append(this.id);
        builder.append("|host:");
        builder.append(this.host);
        builder.append("|sp:");
        builder.append(this.m);
        builder.append("|time:");
        builder.append(this.n);
        builder.append("|ips:");
        // A null or empty list prints just the "|ips:" label. Records are appended back to back,
        // each ending in "|".
        if (this.a_6 != null && this.a_6.size() > 0) {
            for (g_2 record : this.a_6) {
                builder.append(record);
            }
        }
        builder.append("|ipsv6:");
        if (this.b_4 != null && this.b_4.size() > 0) {
            for (g_2 record : this.b_4) {
                builder.append(record);
            }
        }
        // Fields a and b print under the labels extra and cacheKey, after both IP lists.
        builder.append("|extra:").append(this.a).append("|cacheKey:").append(this.b).append("|");
        return builder.toString();
    }
}
