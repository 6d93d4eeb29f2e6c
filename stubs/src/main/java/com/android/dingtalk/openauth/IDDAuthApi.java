// Stand-in for the DingTalk open-auth SDK's API: authLogin asks the DingTalk app for an auth code.
package com.android.dingtalk.openauth;

public interface IDDAuthApi {
    boolean authLogin();
}
