/*
 * Checks Page's paging arithmetic without any Solr node. It covers first and last rows, how a
 * total count sets the page count and clamps the page number, the offset used as a query start,
 * and setters and constructors that ignore out-of-range values.
 */
package com.talvavan.solr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.talvavan.solr.page.Page;

import org.junit.Test;

public class PageTest {

    @Test
    public void firstAndLastRowOfAPage() {
        // Page 3 of 20 rows: first = (3-1)*20+1 = 41, last = min(3*20, 50) = 50.
        Page<Object> page = new Page<>(3, 20, 50, null);
        assertEquals(41, page.getFirst());
        assertEquals(50, page.getLast());
        page = new Page<>(2, 20, 50, null);
        assertEquals(40, page.getLast());
    }

    @Test
    public void totalCountSetsPagesAndClampsThePageNumber() {
        Page<Object> page = new Page<>();
        // With a total of 45 and 20 rows there are ceil(45/20) = 3 pages, so the requested page 5
        // is pulled back to 3.
        page.setPageNo(5);
        page.setTotalCount(45);
        assertEquals(3, page.getTotalPages());
        assertEquals(3, page.getPageNo());
        assertFalse(page.isHasNext());
        // On the last page the next page stays 3; on page 1 the previous page stays 1.
        assertEquals(3, page.getNextPage());
        assertEquals(2, page.getPrePage());
        page.setPageNo(1);
        assertEquals(2, page.getNextPage());
        assertFalse(page.isHasPre());
        assertEquals(1, page.getPrePage());
        // A negative total is stored as 0, which also resets the page number to 1.
        page.setTotalCount(-5);
        assertEquals(0, page.getTotalCount());
        assertEquals(1, page.getPageNo());
    }

    @Test
    public void beginOffsetIsPulledBackToTheLastPage() {
        // The offset is (pageNo-1)*rows. Page 7 of 45 rows is clamped to page 3, giving 40; 40
        // rows make 2 pages, so page 3 gives 20.
        assertEquals(20, new Page<>(2, 20, 45, null).getBeginCount());
        assertEquals(40, new Page<>(7, 20, 45, null).getBeginCount());
        assertEquals(20, new Page<>(3, 20, 40, null).getBeginCount());
        assertEquals(0, new Page<>(1, 20, 0, null).getBeginCount());
    }

    @Test
    public void settersIgnoreOutOfRangeValuesAndConstructorsSkipThem() {
        Page<Object> page = new Page<>();
        // 1000 and 0 rows are both ignored, leaving the default of 20; page 0 leaves page 1.
        page.setPageRows(1000);
        page.setPageRows(0);
        page.setPageNo(0);
        assertEquals(20, page.getPageRows());
        assertEquals(1, page.getPageNo());
        // Page -2 is skipped and page 1 remains, yet this form reports no next page, unlike the
        // five-argument form below.
        page = new Page<>(-2, 20, 100, null);
        assertEquals(1, page.getPageNo());
        assertFalse(page.isHasNext());
        assertTrue(new Page<>(1, 20, 100, 5, null).isHasNext());
    }
}
