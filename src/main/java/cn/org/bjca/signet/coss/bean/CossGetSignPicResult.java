/*
 * Returns a handwritten signature picture as a string, together with the common result fields.
 */
package cn.org.bjca.signet.coss.bean;

public class CossGetSignPicResult extends CossResultBase {

        /**
         *手写签名图片
         */
        private String signPic;

        /**
         * Returns null until setSignPic is called.
         */
        public String getSignPic() {
                return signPic;
        }

        public void setSignPic(String signPic) {
                this.signPic = signPic;
        }

        @Override
        public String toString() {
                return "CossGetSignPicResult{" +
                        super.toString() +
                        ", signPic='" + signPic + '\'' +
                        '}';
        }

}
