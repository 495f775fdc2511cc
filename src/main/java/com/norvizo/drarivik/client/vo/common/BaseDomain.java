/*
 * One page of a paged result: the rows on the current page and the total record count, both
 * exposed only through getters.
 */
package com.norvizo.drarivik.client.vo.common;

import java.io.Serializable;
import java.util.List;

/**
 * 分页数据
 */
public class BaseDomain<T> implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 当前页记录
     */
    private List<T> rows;
    /**
     * 总记录数
     */
    private int records;

    public List<T> getRows() {
        return rows;
    }

    public int getRecords() {
        return records;
    }
}
