/*
 * Serializable holder for one page of a signature list: a List of SignData plus the paging
 * counters pageNum, pageSize, currentNum, totalNum and totalPage. Each value is set and read
 * through plain accessors, with no checks between them.
 */
package cn.org.bjca.signet.coss.impl.bean.protocol;

import cn.org.bjca.signet.coss.bean.SignData;

import java.io.Serializable;
import java.util.List;

public class GetSignListData implements Serializable {

    private int currentNum;
    private int pageNum;
    private int pageSize;
    /**
     * Stays null until setSignList is called; the getter hands back this same reference, so
     * changes made to the returned list show up here.
     */
    private List<SignData> signList;
    private int totalNum;
    private int totalPage;

    public GetSignListData() {
    }

    public int getCurrentNum() {
        return this.currentNum;
    }

    public int getPageNum() {
        return this.pageNum;
    }

    public int getPageSize() {
        return this.pageSize;
    }

    public List<SignData> getSignList() {
        return this.signList;
    }

    public int getTotalNum() {
        return this.totalNum;
    }

    public int getTotalPage() {
        return this.totalPage;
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

    public String toString() {
        // The text is labelled GetSignListResp, puts signList first and relies on each SignData's
        // own toString.
        return "GetSignListResp{signList=" + this.signList + ", pageNum=" + this.pageNum + ", pageSize=" + this.pageSize + ", currentNum=" + this.currentNum + ", totalNum=" + this.totalNum + ", totalPage=" + this.totalPage + '}';
    }
}
