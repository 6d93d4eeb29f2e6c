package com.alibaba.sdk.android.httpdns.b;

public class g_2 {
    public long i;
    public long id;
    public String o;
    public String p;

    @Override
    public String toString() {
        // Each record ends with "|", so a list of records stays readable when joined with no
        // separator.
        StringBuilder builder = new StringBuilder(128).append("[IpRecord] id:").append(this.id);
        builder.append("|host_id:");
        builder.append(this.i);
        builder.append("|ip:");
        builder.append(this.o);
        builder.append("|ttl:").append(this.p).append("|");
        return builder.toString();
    }
}
