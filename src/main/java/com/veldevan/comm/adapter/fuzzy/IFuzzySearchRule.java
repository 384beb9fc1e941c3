/*
 * Pluggable per-row match test the filter calls; fuzzyKey may be null.
 */
package com.veldevan.comm.adapter.fuzzy;

/**
 * Decides whether a row matches the search text.
 */
public interface IFuzzySearchRule {

    boolean accept(CharSequence constraint, String sourceKey, String fuzzyKey);
}
