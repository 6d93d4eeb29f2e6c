// Stand-in for the BJCA COSS SDK's app policy (its certificate policies).
package cn.org.bjca.signet.coss.impl.bean.protocol;

import java.util.List;

public class CossAppPolicy {
    private List<CertPolicy> certPolicys;

    public List<CertPolicy> getCertPolicys() {
        return certPolicys;
    }
}
