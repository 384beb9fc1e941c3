/*
 * Insert, update, delete and query for one bean class's table; updates, deletes and queries select
 * rows by example bean.
 */
package com.veldevan.comm.sqlite.dao;

import java.util.List;

/**
 * Table access for one bean class. A "where" bean matches the rows whose columns equal its
 * non-null fields; a where bean with no non-null field matches every row.
 */
public interface BaseDaoInterface<T> {

    long insert(T entity);

    /**
     * Writes the non-null fields of entity into the rows matching where; returns the row count.
     */
    int update(T entity, T where);

    /**
     * Returns the number of rows removed.
     */
    int delete(T where);

    /**
     * Returns every row, the same as query(null).
     */
    List<T> query();

    List<T> query(T where);
}
