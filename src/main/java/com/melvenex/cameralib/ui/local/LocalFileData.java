/*
 * Plain mutable row shared by AlbumAdapter and its caller. The adapter reads itemType to pick the
 * row kind and writes selected straight onto these objects, so a row's selection survives
 * rebinding.
 */
package com.melvenex.cameralib.ui.local;

import com.melvenex.cameralib.manager.LocalFileManager;

/**
 * One row of the album grid: a date title (itemType 1, a whole grid row) or a file cell
 * (itemType 0) with its album file, its time-of-day title and the adapter position of its date
 * title (titlePosition), used to keep the title's "select the day" toggle in step.
 */
public class LocalFileData {

    public static final int TYPE_FILE = 0;
    public static final int TYPE_TITLE = 1;

    public int itemType = TYPE_FILE;
    public LocalFileManager.LocalFile item;
    public String dateTitle;
    public String title;
    public int titlePosition;
    public boolean selected;
}
