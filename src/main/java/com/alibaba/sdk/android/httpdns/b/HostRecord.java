/*
 * A mutable record for one resolved host, with public fields for IDs, host name, sp, time, extra,
 * cache key and separate IPv4 and IPv6 lists of IpRecord, and a toString that flattens all of it
 * into one pipe-separated line.
 */
package com.alibaba.sdk.android.httpdns.b;

import java.util.ArrayList;

public class HostRecord {
    public String extra;
    public ArrayList<IpRecord> ips;
    public String cacheKey;
    public ArrayList<IpRecord> ipsv6;
    public String host;
    public long id;
    public String sp;
    public String time;

    @Override
    public String toString() {
        // 128 is only the initial capacity; the builder grows if the record is longer.
        StringBuilder builder = new StringBuilder(128);
        builder.append("[HostRecord] id:");
        builder.append(this.id);
        builder.append("|host:");
        builder.append(this.host);
        builder.append("|sp:");
        builder.append(this.sp);
        builder.append("|time:");
        builder.append(this.time);
        builder.append("|ips:");
        // When the list is null or empty, only the label is written, so both cases print the same
        // way.
        if (this.ips != null && this.ips.size() > 0) {
            for (IpRecord record : this.ips) {
                // Each IpRecord's own toString is appended directly, with no separator between
                // entries.
                builder.append(record);
            }
        }
        builder.append("|ipsv6:");
        if (this.ipsv6 != null && this.ipsv6.size() > 0) {
            for (IpRecord record : this.ipsv6) {
                builder.append(record);
            }
        }
        // Printed last, after both IP lists.
        builder.append("|extra:").append(this.extra).append("|cacheKey:").append(this.cacheKey).append("|");
        return builder.toString();
    }
}
