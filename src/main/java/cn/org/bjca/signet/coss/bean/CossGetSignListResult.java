/*
 * Holds one page of a sign-data list query. It adds the page contents and paging counters to the
 * common result fields, and the class stores whatever values are set without computing any of
 * them. Because CossResultBase does not implement Serializable, Java serialization writes only the
 * fields declared here. On deserialization the inherited errCode, errMsg and certState are rebuilt
 * by the parent's no-arg constructor, so they come back as null.
 */
package cn.org.bjca.signet.coss.bean;

import java.io.Serializable;
import java.util.List;

public class CossGetSignListResult extends CossResultBase implements Serializable {

        /*
         *签名数据列表
         */
        private List<SignData> signList;
        /*
         *当前页码
         */
        private int pageNum;
        /*
         *每页大小
         */
        private int pageSize;
        /*
         *当前页内容个数
         */
        private int currentNum;
        /*
         *查询有效内容个数
         */
        private int totalNum;
        /*
         *有效内容所拆总页数
         */
        private int totalPage;

        /**
         * currentNum is set independently of signList.size(), so the two can disagree.
         */
        public int getCurrentNum() {
        return currentNum;
    }

        public int getPageNum() {
        return pageNum;
    }

        public int getPageSize() {
        return pageSize;
    }

        public List<SignData> getSignList() {
        return signList;
    }

        public int getTotalNum() {
        return totalNum;
    }

        /**
         * totalPage is never derived from totalNum and pageSize. A caller reporting totalNum 45
         * with pageSize 20 must set totalPage 3 itself; every int counter stays 0 until its setter
         * runs.
         */
        public int getTotalPage() {
        return totalPage;
    }

        public void setCurrentNum(int currentNum) {
        this.currentNum = currentNum;
    }

        public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

        public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

        public void setSignList(List<SignData> signList) {
        this.signList = signList;
    }

        public void setTotalNum(int totalNum) {
        this.totalNum = totalNum;
    }

        public void setTotalPage(int totalPage) {
        this.totalPage = totalPage;
    }

        @Override
        public String toString() {
        // Fields are printed in declaration order after the nested base text.
        return "CossGetSignListResult{"+
                super.toString() +
                ", signList="+signList +
                ", pageNum=" + pageNum +
                ", pageSize=" + pageSize +
                ", currentNum=" + currentNum +
                ", totalNum=" + totalNum +
                ", totalPage=" + totalPage +
                '}';
    }
}
