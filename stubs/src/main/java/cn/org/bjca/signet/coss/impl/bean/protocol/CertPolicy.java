// Stand-in for the BJCA COSS SDK's certificate policy of an app (algorithm and sign/auth use).
package cn.org.bjca.signet.coss.impl.bean.protocol;

public class CertPolicy {
    private String algoPolicy;
    private String signType;

    public String getAlgoPolicy() {
        return algoPolicy;
    }

    public String getSignType() {
        return signType;
    }
}
