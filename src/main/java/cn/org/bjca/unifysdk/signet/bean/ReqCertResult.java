/*
 * Carries the reply to a certificate-issuing request, holding msspID, mobile and name on top of
 * the SignetBaseResult fields, each set and read through plain accessors.
 */
package cn.org.bjca.unifysdk.signet.bean;

import cn.org.bjca.signet.component.core.bean.results.SignetBaseResult;

/**
 * 签发证书请求返回的信息
 */

public class ReqCertResult extends SignetBaseResult {

    /**
     * Stored as given, with no check on form or emptiness.
     */
    private String msspID;
    private String mobile;
    private String name;

    public String getMobile() {
        return mobile;
    }

    public String getMsspID() {
        return msspID;
    }

    public String getName() {
        return name;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setMsspID(String msspID) {
        this.msspID = msspID;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        // The parent's fields are printed before this class's three fields.
        return "ReqCertResult{" +
                super.toString() +
                ", msspID='" + msspID + '\'' +
                ", mobile='" + mobile + '\'' +
                ", name='" + name + '\'' +
                '}';
    }
}
