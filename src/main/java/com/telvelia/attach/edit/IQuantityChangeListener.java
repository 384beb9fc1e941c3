/*
 * A single callback carrying the new selection count as a plain int.
 */
package com.telvelia.attach.edit;

/**
 * Told how many entries are selected after each change.
 */
public interface IQuantityChangeListener {

    void onQuantityChange(int count);
}
