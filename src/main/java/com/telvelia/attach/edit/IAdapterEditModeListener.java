/*
 * A single callback whose flag is true on entering edit mode and false on leaving it.
 */
package com.telvelia.attach.edit;

/**
 * Told when a list enters or leaves edit mode.
 */
public interface IAdapterEditModeListener {

    void enterEditMode(boolean enter);
}
