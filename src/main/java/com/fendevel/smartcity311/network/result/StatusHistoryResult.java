/*
 * Carries one page of status-change history for queries, along with the paging counters that place
 * this page among the rest. The field names match the snake_case keys of the sample payload, while
 * the accessors use camelCase names. Under name-based mapping, renaming a field changes which key
 * it binds to, but renaming a getter does not.
 */
package com.fendevel.smartcity311.network.result;

import java.util.List;

public class StatusHistoryResult {

    /**
     * success : true
     * error : {"code":0}
     * history : [{"_id":"59f6341bd3b9b3160d705769","comment":"","completion_time":0,"query_id":"59f6341bd3b9b3160d705768","responded_at":1509454367,"responded_by":{"designation":"TP","user_id":"58bc24e0abfc430836424910"},"status":"PENDING","eta":86400},{"_id":"59f63419d3b9b3160d70575c","comment":"","completion_time":0,"query_id":"59f6341bd3b9b3160d705757","responded_at":1509454365,"responded_by":{"designation":"TP","user_id":"58bc24e0abfc430836424910"},"status":"PENDING","eta":86400}]
     * page : 1
     * per_page : 2
     * total_pages : 3
     */

    private boolean success;
    /**
     * Stays null when the reply leaves it out; the sample sends code 0 next to success true.
     */
    private InnerError error;
    /**
     * In the sample, page 1 with per_page 2 and total_pages 3 means this reply holds two entries
     * and further pages exist while page is below total_pages.
     */
    private int page;
    private int per_page;
    private int total_pages;
    /**
     * Each entry keeps its own status and response data; this class only stores the list it is
     * given.
     */
    private List<InnerHistory> history;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public InnerError getError() {
        return error;
    }

    public void setError(InnerError error) {
        this.error = error;
    }

    public List<InnerHistory> getHistory() {
        return history;
    }

    public void setHistory(List<InnerHistory> history) {
        this.history = history;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getPerPage() {
        return per_page;
    }

    public void setPerPage(int per_page) {
        this.per_page = per_page;
    }

    public int getTotalPages() {
        return total_pages;
    }

    public void setTotalPages(int total_pages) {
        this.total_pages = total_pages;
    }
}
