/*
 * Common base for most result types, holding the error code, error message and certificate state.
 * Subclasses add their own fields and build their toString around this class's text by calling
 * super.toString().
 */
package cn.org.bjca.signet.coss.bean;

public class CossResultBase {
    /*
     *错误码
     */
    private String errCode;
    /*
     *错误信息
     */
    private String errMsg;
    /*
     *证书状态
     */
    private String certState;

    public String getCertState() {
        return certState;
    }

    public String getErrCode() {
        return errCode;
    }

    public String getErrMsg() {
        return errMsg;
    }

    /**
     * All three fields start as null and are changed only through these setters.
     */
    public void setCertState(String certState) {
        this.certState = certState;
    }

    public void setErrCode(String errCode) {
        this.errCode = errCode;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }

    @Override
    public String toString() {
        // For example, with errCode set to "0" and nothing else set, the output is
        // CossResultBase{errCode='0', errMsg='null', certState='null'}.
        return "CossResultBase{" +
                "errCode='" + errCode + '\'' +
                ", errMsg='" + errMsg + '\'' +
                ", certState='" + certState + '\'' +
                '}';
    }
}
