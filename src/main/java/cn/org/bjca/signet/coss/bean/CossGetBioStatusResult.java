/*
 * Reports whether biometric features are enabled, alongside the common error and certificate
 * fields.
 */
package cn.org.bjca.signet.coss.bean;

public class CossGetBioStatusResult extends CossResultBase {

        /*
         *生物特征启用状态
         */
        private boolean bioStatus;


        /**
         * A primitive boolean cannot be null, so a result whose flag was never set reads as false,
         * the same as disabled.
         */
        public boolean isBioStatus() {
        return bioStatus;
    }

        public void setBioStatus(boolean bioStatus) {
        this.bioStatus = bioStatus;
    }

        @Override
        public String toString() {
        return "CossGetBioStatusResult{" +
                super.toString() +
                ", bioStatus=" + bioStatus +
                '}';
    }
}
