/*
 * Request bean that carries an appId, keyId and userId through plain getters and setters on top of
 * CossRequestBase; its toString prints only these three fields, userId first.
 */
package cn.org.bjca.signet.coss.impl.bean.protocol;

public class AskForCertRequest extends CossRequestBase {
    private String appId;
    private String keyId;
    private String userId;

    public AskForCertRequest() {
    }

    public String getAppId() {
        return this.appId;
    }

    public String getKeyId() {
        return this.keyId;
    }

    public String getUserId() {
        return this.userId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setKeyId(String keyId) {
        this.keyId = keyId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String toString() {
        return "AskForCertRequest{userId='" + this.userId + '\'' + ", keyId='" + this.keyId + '\'' + ", appId='" + this.appId + '\'' + '}';
    }
}
