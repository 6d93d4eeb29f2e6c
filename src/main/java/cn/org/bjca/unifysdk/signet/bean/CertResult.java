/*
 * Holds the details returned when a certificate is issued: issuer, user, uid, validity bounds,
 * serial number, subject and type, all kept as plain strings with getters and setters, on top of
 * the shared result fields of SignetBaseResult.
 */
package cn.org.bjca.unifysdk.signet.bean;

import cn.org.bjca.signet.component.core.bean.results.SignetBaseResult;

/**
 * 签发证书返回的结构体
 */
public class CertResult extends SignetBaseResult {

    private String issuer; // 签发者
    /**
     * Has no formatting or validation, so the string is stored exactly as it is set.
     */
    private String user;
    private String uid; // 用户标识
    /**
     * The validity bounds are kept as strings, so comparing them with dates needs parsing by the
     * caller.
     */
    private String notAfter; // 失效时间
    private String notBefore; // 生效时间
    private String serialNumber; // 证书序列号
    private String subject; // 证书主题
    /**
     * Any string is accepted; nothing here limits the values it may take.
     */
    private String certType;

    public String getCertType() {
        return certType;
    }

    public String getIssuer() {
        return issuer;
    }

    public String getNotAfter() {
        return notAfter;
    }

    public String getNotBefore() {
        return notBefore;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public String getSubject() {
        return subject;
    }

    public String getUid() {
        return uid;
    }

    public String getUser() {
        return user;
    }

    public void setCertType(String certType) {
        this.certType = certType;
    }

    public void setIssuer(String issuer) {
        this.issuer = issuer;
    }

    public void setNotAfter(String notAfter) {
        this.notAfter = notAfter;
    }

    public void setNotBefore(String notBefore) {
        this.notBefore = notBefore;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUser(String user) {
        this.user = user;
    }

    @Override
    public String toString() {
        // Starts with the parent's toString() so the base result fields come first; unset fields
        // print as the text null rather than failing.
        return "CertResult{" +
                super.toString() +
                ", issuer='" + issuer + '\'' +
                ", user='" + user + '\'' +
                ", uid='" + uid + '\'' +
                ", notAfter='" + notAfter + '\'' +
                ", notBefore='" + notBefore + '\'' +
                ", serialNumber='" + serialNumber + '\'' +
                ", subject='" + subject + '\'' +
                ", certType='" + certType + '\'' +
                '}';
    }
}
