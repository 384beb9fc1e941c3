/*
 * A plain mutable holder: adapters read these fields directly and SDCardHourPlayerAdapter also
 * writes selected, so one instance used in two lists shares its check state there.
 */
package com.melvenex.cameralib.ui.sdcard;

import com.melvenex.cameralib.manager.DownloadSdCardFileManager;
import com.melvenex.cameralib.manager.LocalFileManager;
import com.melvenex.cameralib.model.TimeItem;

/**
 * One row of a recording list (SD-card hour page, playback list): the recording, its title
 * (time range) and subtitle (date), and on the SD-card page its local copy and download state.
 */
public class TimeItemData {

    /**
     * May be null; such rows are left out of SDCardHourPlayerAdapter.getSelectItems even when
     * checked.
     */
    public TimeItem timeItem;
    public String title;
    public String subTitle;
    /** The album copy of the recording, null when it was not downloaded. */
    public LocalFileManager.LocalFile localFile;
    /** Its download queue entry, null when not queued. */
    public DownloadSdCardFileManager.DownloadItem downloadItem;
    /** Whether the row is checked in multi-select mode. */
    public boolean selected;
}
