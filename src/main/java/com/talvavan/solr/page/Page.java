/*
 * Carries one page of results: the requested page number and size, the total hit count, the
 * derived page count, the items and per-document highlight snippets. Callers set pageNo and
 * pageRows first, then call setTotalCount, which derives totalPages and clamps pageNo to it.
 * getBeginCount then gives the zero-based start offset for the query. The next and previous
 * helpers return the current page instead of stepping past either end.
 */
package com.talvavan.solr.page;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class Page<T> implements Serializable {

    private static final long serialVersionUID = 2292409551880174570L;

    //当前页
    private int pageNo = 1;

    //页大小
    private int pageRows = 20;

    //总条数
    private int totalCount = -1;

    //总页数
    private int totalPages;

    //对象列表
    private List<T> items;

    //高亮列表
    private Map<String, Map<String, List<String>>> hlFileds;

    public Page() {
    }

    /**
     * Assigns fields directly, bypassing the setters' checks, and leaves totalPages at 0 until
     * setTotalCount is called.
     */
    public Page(int pageNo, int pageRows, int totalCount, List items) {
        this.pageNo = pageNo;
        this.pageRows = pageRows;
        this.totalCount = totalCount;
        this.items = items;
    }

    public Page(int pageNo, int pageRows, int totalCount, int totalPages, List items) {
        this.pageNo = pageNo;
        this.pageRows = pageRows;
        this.totalCount = totalCount;
        this.totalPages = totalPages;
        this.items = items;
    }

    /**
     * One-based index of the first row; for example, page 3 with 20 rows gives 41.
     */
    public int getFirst() {
        return ((getPageNo() - 1) * pageRows) + 1;
    }

    /**
     * One-based last row, capped at totalCount: page 3 with 20 rows gives 45 when there are 45
     * hits and 60 when there are 100.
     */
    public int getLast() {
        return getFirst() + pageRows > getTotalCount() ? getTotalCount()
                : getFirst() + pageRows - 1;
    }

    public void resetTotalCount(int totalCount) {
        this.setTotalCount(totalCount);
    }

    public boolean isHasNext() {
        return this.pageNo + 1 <= getTotalPages();
    }

    public int getNextPage() {
        if (isHasNext()) {
            return this.pageNo + 1;
        }
        return this.pageNo;
    }

    public boolean isHasPre() {
        return this.pageNo - 1 >= 1;
    }

    public int getPrePage() {
        if (isHasPre()) {
            return this.pageNo - 1;
        }
        return this.pageNo;
    }

    /**
     * Zero-based offset. When it reaches totalCount it is pulled back to the start of the last
     * page. With totalCount 0 it goes to -20 and is floored to 0.
     */
    public int getBeginCount() {
        int beginCount = (getPageNo() - 1) * pageRows;
        if (beginCount >= getTotalCount()) {
            // Example: 45 hits, 20 rows and page 5 give an offset of 80, which is at least 45; the
            // remainder is 5, so the begin offset becomes 40.
            int modpageSize = getTotalCount() % pageRows;
            if (modpageSize == 0) {
                modpageSize = pageRows;
            }
            beginCount = getTotalCount() - modpageSize;
        }
        if (beginCount < 0) {
            beginCount = 0;
        }
        return beginCount;
    }

    public int getPageRows() {
        return pageRows;
    }

    public int getTotalCount() {
        return totalCount;
    }

    /**
     * Repairs a pageNo below 1 that a constructor may have stored; setPageNo itself never accepts
     * such values.
     */
    public int getPageNo() {
        if (this.pageNo < 1) {
            this.pageNo = 1;
        }
        return pageNo;
    }

    public int getTotalPages() {
        return totalPages;
    }

    public void setPageNo(int pageNo) {
        if (pageNo > 0) {
            this.pageNo = pageNo;
        }
    }

    public void setTotalCount(int totalCount) {
        if (totalCount < 0) {
            this.totalCount = 0;
        } else {
            this.totalCount = totalCount;
        }
        // Ceiling division: 45 hits at 20 rows gives (45+19)/20 = 3 pages.
        int count = (this.totalCount + pageRows - 1) / pageRows;
        this.setTotalPages(count);
        // With 0 hits, totalPages is 0 and setPageNo ignores 0, so pageNo keeps its old value.
        if (this.pageNo > getTotalPages()) {
            this.setPageNo(getTotalPages());
        }
    }

    public void setPageRows(int pageSize) {
        // Sizes outside 1..999 are ignored without notice, keeping the previous value (20 by
        // default).
        if (pageSize > 0 && pageSize < 1000) {
            this.pageRows = pageSize;
        }
    }

    public void setTotalPages(int totalPages) {
        this.totalPages = totalPages;
    }

    public List<T> getItems() {
        return items;
    }

    public void setItems(List<T> items) {
        this.items = items;
    }

    public Map<String, Map<String, List<String>>> getHlFileds() {
        return hlFileds;
    }

    public void setHlFileds(Map<String, Map<String, List<String>>> hlFileds) {
        this.hlFileds = hlFileds;
    }

}
