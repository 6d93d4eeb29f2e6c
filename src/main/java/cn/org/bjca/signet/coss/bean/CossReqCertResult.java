/*
 * Result of a certificate request: the common error and certificate fields plus msspID and a user
 * name.
 */
package cn.org.bjca.signet.coss.bean;

public class CossReqCertResult extends CossResultBase {

        private String msspID;
        //用户名
        private String name;

        public String getMsspID() {
                return msspID;
        }

        public String getName() {
                return name;
        }

        /**
         * Both setters store the value as given, with no checks for null or empty.
         */
        public void setMsspID(String msspID) {
                this.msspID = msspID;
        }

        public void setName(String name) {
                this.name = name;
        }

        @Override
        public String toString() {
                // Null fields print inside the quotes as 'null'.
                return "CossReqCertResult{" +
                        super.toString() +
                        ", msspID='" + msspID + '\'' +
                        ", name='" + name + '\'' +
                        '}';
        }
}
