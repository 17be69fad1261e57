// Stand-in for the foxdb ORM (com.foxchan.foxdb), written from its callers in this project.
package com.foxchan.foxdb.engine;

import java.util.List;

/** One page (counted from 1) of a query's rows, with the number of pages the query has. */
public class Pager<T> {
    private final int pageSize;
    private final int page;
    private List<T> content;
    private int totalCount;

    public Pager(int pageSize, int page) {
        this.pageSize = pageSize;
        this.page = page;
    }

    public int getPageSize() {
        return pageSize;
    }

    public int getPage() {
        return page;
    }

    public List<T> getContent() {
        return content;
    }

    public int getTotalPage() {
        return (totalCount + pageSize - 1) / pageSize;
    }

    public void fill(List<T> content, int totalCount) {
        this.content = content;
        this.totalCount = totalCount;
    }
}
