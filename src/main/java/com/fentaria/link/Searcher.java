/*
 * Contract for running device searches and for switching whether this side can be searched.
 */
package com.fentaria.link;

public interface Searcher {
    boolean canBeSearched();

    void search(DeviceSearchCallback deviceSearchCallback);

    void setCanBeSearched(boolean canBeSearched);
}
