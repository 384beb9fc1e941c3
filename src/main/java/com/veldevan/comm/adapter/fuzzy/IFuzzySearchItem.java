/*
 * Gives a rule the two strings to compare; the adapter reads both for each row while filtering.
 */
package com.veldevan.comm.adapter.fuzzy;

/**
 * A row that a FuzzySearchBaseAdapter can filter: its full text (e.g. name plus code) and its
 * short key (e.g. pinyin or English name, "#" when there is none).
 */
public interface IFuzzySearchItem {

    String getSourceKey();

    String getFuzzyKey();
}
