/*
 * Result of a single signing call: the common error and certificate fields plus a certificate, a
 * sign id and a signature value, all as strings.
 */
package cn.org.bjca.signet.coss.bean;

public class CossSignResult extends CossResultBase {

        private String cert;
        private String signId;
        private String signature;

        /**
         * Each getter returns null until its setter has been called.
         */
        public String getCert() {
                return cert;
        }

        public String getSignId() {
                return signId;
        }

        public String getSignature() {
                return signature;
        }

        public void setCert(String cert) {
                this.cert = cert;
        }

        public void setSignId(String signId) {
                this.signId = signId;
        }

        public void setSignature(String signature) {
                this.signature = signature;
        }

        @Override
        public String toString() {
                // The output order is signature, cert, signId, which differs from the declaration
                // order of the fields.
                return "CossSignResult{" + super.toString() +
                        ", signature=\'" + signature + '\'' +
                        ", cert=\'" + cert + '\'' +
                        ", signId=\'" + signId + '\'' +
                        '}';
        }

}
