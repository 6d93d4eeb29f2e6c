// Stand-in for the DingTalk open-auth SDK's login parameters (builder as LoginViewModel calls it).
package com.android.dingtalk.openauth;

public class AuthLoginParam {
    public final String appId, redirectUri, responseType, scope, nonce, prompt;

    private AuthLoginParam(AuthLoginParamBuilder b) {
        appId = b.appId;
        redirectUri = b.redirectUri;
        responseType = b.responseType;
        scope = b.scope;
        nonce = b.nonce;
        prompt = b.prompt;
    }

    public static class AuthLoginParamBuilder {
        private String appId = "", redirectUri = "", responseType = "", scope = "", nonce = "", prompt = "";

        public static AuthLoginParamBuilder newBuilder() {
            return new AuthLoginParamBuilder();
        }

        public AuthLoginParamBuilder appId(String v) { appId = v; return this; }
        public AuthLoginParamBuilder redirectUri(String v) { redirectUri = v; return this; }
        public AuthLoginParamBuilder responseType(String v) { responseType = v; return this; }
        public AuthLoginParamBuilder scope(String v) { scope = v; return this; }
        public AuthLoginParamBuilder nonce(String v) { nonce = v; return this; }
        public AuthLoginParamBuilder prompt(String v) { prompt = v; return this; }

        public AuthLoginParam build() {
            return new AuthLoginParam(this);
        }
    }
}
