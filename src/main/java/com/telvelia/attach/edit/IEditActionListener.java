/*
 * Contract for a list's selection state in edit mode, typed by item V: counts, membership,
 * toggling by item and position, select-all and resetting.
 */
package com.telvelia.attach.edit;

import java.util.ArrayList;

/**
 * Selection in a list's edit mode.
 */
public interface IEditActionListener<V> {

    int getSelectCount();

    ArrayList<V> getSelectItems();

    boolean isAllSelect();

    boolean isSelectMode();

    boolean isSelected(V item);

    void resetSelectState(boolean selected);

    void selectAll();

    void selectToggle(V item, int position);

    void selectToggle(V item, int position, boolean isSelected);

    void setSelectMode(boolean selectMode);
}
