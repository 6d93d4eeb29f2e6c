/*
 * Result of a user-state query. Unlike the other results it does not extend CossResultBase, so it
 * declares its own errCode and errMsg and has no certState. Code that treats results as
 * CossResultBase cannot accept this type.
 */
package cn.org.bjca.signet.coss.bean;

public class CossGetUserStateResult {
        private String errCode;
        private String errMsg;
        private String userStateCode;

        public String getErrCode() {
                return errCode;
        }

        public String getErrMsg() {
                return errMsg;
        }

        public String getUserStateCode() {
                return userStateCode;
        }

        public void setErrCode(String errCode) {
                this.errCode = errCode;
        }

        public void setErrMsg(String errMsg) {
                this.errMsg = errMsg;
        }

        /**
         * The state code is kept as an opaque string; nothing here checks its value.
         */
        public void setUserStateCode(String userStateCode) {
                this.userStateCode = userStateCode;
        }

        @Override
        public String toString() {
                // Without a parent class there is no nested base text, only these three fields.
                return "CossGetUserStateResult{" +
                        "errCode='" + errCode + '\'' +
                        ", errMsg='" + errMsg + '\'' +
                        ", userStateCode='" + userStateCode + '\'' +
                        '}';
        }
}
