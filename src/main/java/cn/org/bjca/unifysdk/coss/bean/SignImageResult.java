/*
 * Result of a call that returns a signature image, adding one string, the image source, to the
 * inherited common result fields; toString prints the base fields first.
 */
package cn.org.bjca.unifysdk.coss.bean;

import cn.org.bjca.signet.coss.bean.CossResultBase;

public class SignImageResult extends CossResultBase {

    private String signImageSrc;

    public String getSignImageSrc() {
        return signImageSrc;
    }

    public void setSignImageSrc(String signImageSrc) {
        this.signImageSrc = signImageSrc;
    }

    @Override
    public String toString() {
        return "SignImageResult{" +
                super.toString()+
                ", signImageSrc='" + signImageSrc + '\'' +
                '}';
    }
}
