/*
 * Single shared Searcher. search hands a SearchTask with the callback to the LAN communication
 * thread pool and returns at once, and setCanBeSearched records the flag and starts or stops
 * SearchState to match.
 */
package com.fentaria.link;

import com.veldevan.link.lancomm.LanCommManager;
import com.fentaria.loglib.Ilog;

public class SearcherImpl implements Searcher {
    public static final String TAG = "SearcherImpl";
    public boolean searchable = false;

    public static class SearcherHolder {
        public static final SearcherImpl INSTANCE = new SearcherImpl();

        public static SearcherImpl get() {
            return INSTANCE;
        }
    }

    public static SearcherImpl getInstance() {
        return SearcherHolder.get();
    }

    @Override
    public void search(DeviceSearchCallback callback) {
        LanCommManager.thread_pool.execute(new SearchTask(callback));
    }

    @Override
    public void setCanBeSearched(boolean canSearch) {
        Ilog.d(TAG, "setCanBeSearched() " + canSearch);
        // The flag is stored before SearchState changes, so canBeSearched already reports the new
        // value.
        this.searchable = canSearch;
        if (canSearch) {
            SearchState.start();
        } else {
            SearchState.stop();
        }
    }

    @Override
    public boolean canBeSearched() {
        return this.searchable;
    }
}
