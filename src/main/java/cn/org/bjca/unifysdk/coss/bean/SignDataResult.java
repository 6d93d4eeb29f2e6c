/*
 * Holds the outcome of a data-signing call: on top of the common result fields inherited from
 * CossResultBase, it carries a signature, a certificate, a signing job identifier and a PIN as
 * plain strings, filled through setters and read back through getters.
 */
package cn.org.bjca.unifysdk.coss.bean;

import cn.org.bjca.signet.coss.bean.CossResultBase;

public class SignDataResult extends CossResultBase {

    private String signature;
    private String cert;
    private String signJobId;
    private String pin;

    public String getCert() {
        return cert;
    }

    public String getPin() {
        return pin;
    }

    public String getSignJobId() {
        return signJobId;
    }

    public String getSignature() {
        return signature;
    }

    public void setCert(String cert) {
        this.cert = cert;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public void setSignJobId(String signJobId) {
        this.signJobId = signJobId;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    @Override
    public String toString() {
        // The inherited fields come first, through the base class toString, then this class's four
        // strings in single quotes; a null field prints as null.
        return "SignDataResult{" +
                super.toString()+
                ", signature='" + signature + '\'' +
                ", cert='" + cert + '\'' +
                ", signJobId='" + signJobId + '\'' +
                ", pin='" + pin + '\'' +
                '}';
    }
}
