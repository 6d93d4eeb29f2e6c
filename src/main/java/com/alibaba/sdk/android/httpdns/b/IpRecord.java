/*
 * A mutable record for one IP address, with public fields linking it to its host by hostId and
 * holding a TTL string, printed as one pipe-separated line.
 */
package com.alibaba.sdk.android.httpdns.b;

public class IpRecord {
    public long hostId;
    public long id;
    public String ip;
    public String ttl;

    @Override
    public String toString() {
        // Fields are written in the order id, host_id, ip, ttl, each ending in a pipe.
        StringBuilder builder = new StringBuilder(128).append("[IpRecord] id:").append(this.id);
        builder.append("|host_id:");
        builder.append(this.hostId);
        builder.append("|ip:");
        builder.append(this.ip);
        builder.append("|ttl:").append(this.ttl).append("|");
        return builder.toString();
    }
}
