/*
 * Carries the outcome of a batch signing call. It combines the error code, error message and
 * certificate state inherited from CossResultBase with a list of per-item SignatureInfo entries
 * and a pin string.
 */
package cn.org.bjca.signet.coss.bean;

import java.util.List;

public class CossBatchSignResult extends CossResultBase {

        //签名结果列表
        private List<SignatureInfo> signatureList;
        private String pin;

        public String getPin() {
                return pin;
        }

        public List<SignatureInfo> getSignatureList() {
                return signatureList;
        }
        public void setPin(String pin) {
                this.pin = pin;
        }

        /**
         * The list reference is stored as given; later changes made through the caller's list show
         * up here.
         */
        public void setSignatureList(List<SignatureInfo> signatureList) {
                this.signatureList = signatureList;
        }
        @Override
        public String toString() {
                // The parent's own CossResultBase{...} text is nested inside this output, and the
                // list prints through each SignatureInfo's toString.
                return "CossBatchSignResult{"+ super.toString() +
                        ", signatureList=" + signatureList +
                        ", pin=\'" + pin + '\'' +
                        '}';
        }

        
}
