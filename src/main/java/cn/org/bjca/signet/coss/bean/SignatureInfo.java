/*
 * One entry in CossBatchSignResult's signature list, pairing a signing job id with its result code
 * and signature value. It does not extend CossResultBase, so each item's status is carried in
 * signResult rather than in an errCode field.
 */
package cn.org.bjca.signet.coss.bean;

public class SignatureInfo {
        //签名结果编码
        private String signResult;
        //签名值
        private String signature;
        //签名任务ID
        private String signJobId;

        public String getSignJobId() {
                return signJobId;
        }

        public String getSignResult() {
                return signResult;
        }

        public String getSignature() {
                return signature;
        }

        public void setSignJobId(String signJobId) {
                this.signJobId = signJobId;
        }

        /**
         * signResult is a free-form string; no values are defined or checked here.
         */
        public void setSignResult(String signResult) {
                this.signResult = signResult;
        }

        public void setSignature(String signature) {
                this.signature = signature;
        }

        @Override
        public String toString() {
                // Prints the signature first, then the job id, then the result code.
                return "SignatureInfo{" +
                        "signature=\'" + signature + '\'' +
                        ", signJobId=\'" + signJobId + '\'' +
                        ", signResult=\'" + signResult + '\'' +
                        '}';
        }

}
