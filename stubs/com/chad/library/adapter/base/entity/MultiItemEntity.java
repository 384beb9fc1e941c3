// Stand-in for BRVAH 2.x MultiItemEntity (a list row that names its view type), written from its callers.
package com.chad.library.adapter.base.entity;

/**
 * A list row that tells the adapter which of its layouts it uses.
 */
public interface MultiItemEntity {
    int getItemType();
}
