/*
 * Callback pair for list entries; the data arrives as Object, so the receiver casts it to the
 * entry type it expects.
 */
package com.veldevan.automationmodule.custom;

/**
 * Tap and long press on an entry of an automation list: the entry's data and its position.
 */
public interface ItemOnClickListener {

    void onItemClickListener(Object o, int position);

    void onItemLongListener(Object o, int position);
}
