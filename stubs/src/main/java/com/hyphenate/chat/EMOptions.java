// Stand-in for the Easemob IM SDK (com.hyphenate.chat): client options.
package com.hyphenate.chat;

public class EMOptions {
    private String appKey;
    public void setAppKey(String appKey) { this.appKey = appKey; }
    public String getAppKey() { return appKey; }
}
