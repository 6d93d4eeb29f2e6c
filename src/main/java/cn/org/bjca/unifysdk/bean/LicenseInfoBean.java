/*
 * Holds a licence's fields as they are set one by one. Each setter stores its argument as given,
 * with no checks, and the class declares no getters.
 */
package cn.org.bjca.unifysdk.bean;

import java.util.Date;

/**
 * The fields LicenseLoader reads from the licence file.
 */
public class LicenseInfoBean {
    /**
     * Every field stays null until its setter runs.
     */
    private String version;
    private String sn;
    private String productname;
    private String productversion;
    private String type;
    /**
     * start and end keep the Date objects passed in, not copies, so changing such a Date later
     * also changes the value held here.
     */
    private Date start;
    private Date end;
    private String hwinfo;
    private String signalg;
    private String signvalue;
    private String signcert;
    private String tbs;

    public void setVersion(String version) { this.version = version; }

    public void setSn(String sn) { this.sn = sn; }

    public void setProductname(String productname) { this.productname = productname; }

    public void setProductversion(String productversion) { this.productversion = productversion; }

    public void setType(String type) { this.type = type; }

    public void setStart(Date start) { this.start = start; }

    public void setEnd(Date end) { this.end = end; }

    public void setHwinfo(String hwinfo) { this.hwinfo = hwinfo; }

    public void setSignalg(String signalg) { this.signalg = signalg; }

    public void setSignvalue(String signvalue) { this.signvalue = signvalue; }

    public void setSigncert(String signcert) { this.signcert = signcert; }

    public void setTbs(String tbs) { this.tbs = tbs; }
}
