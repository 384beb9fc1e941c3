/*
 * Plain holder filled from the response; it only stores the paging numbers and the list. result
 * stays null unless it is set. total is the count the server reports, not the size of result, so
 * the two differ on any page that doesn't hold every record.
 */
package com.veldevan.imifeedbackmodule.net.bean;

import java.util.List;

/**
 * One page of the feedback list (api/app_feedback/page/list): the records in result, and the
 * paging the server reports.
 */
public class FeedbackResultData {

    private int total;
    private int pageNum;
    private int pageSize;
    private List<FeedbackBean> result;

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getPageNum() {
        return pageNum;
    }

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public List<FeedbackBean> getResult() {
        return result;
    }

    public void setResult(List<FeedbackBean> result) {
        this.result = result;
    }
}
