/*
 * A plain data holder for one signing item: a job ID, signing parameters, document name and URL,
 * and the resulting signature, all as strings with getters and setters.
 */
package cn.org.bjca.unifysdk.signet.bean;

/**
 * Does not extend a result base class, so its toString shows only its own five fields.
 */
public class SignDataInfo {
    private String signJobID;
    /**
     * Holds the string exactly as set; nothing here parses or checks it.
     */
    private String signParame;
    private String docuName;
    private String docuUrl;
    /**
     * Stays null until setSignature is called; nothing here fills it in.
     */
    private String signature;

    public String getDocuName() {
        return docuName;
    }

    public String getDocuUrl() {
        return docuUrl;
    }

    public String getSignJobID() {
        return signJobID;
    }

    public String getSignParame() {
        return signParame;
    }

    public String getSignature() {
        return signature;
    }

    public void setDocuName(String docuName) {
        this.docuName = docuName;
    }

    public void setDocuUrl(String docuUrl) {
        this.docuUrl = docuUrl;
    }

    public void setSignJobID(String signJobID) {
        this.signJobID = signJobID;
    }

    public void setSignParame(String signParame) {
        this.signParame = signParame;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    @Override
    public String toString() {
        // Fields that were never set appear as the text null.
        return "SignDataInfo{" +
                "signJobID='" + signJobID + '\'' +
                ", signParame='" + signParame + '\'' +
                ", docuName='" + docuName + '\'' +
                ", docuUrl='" + docuUrl + '\'' +
                ", signature='" + signature + '\'' +
                '}';
    }
}
