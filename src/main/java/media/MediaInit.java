package media;

import com.fentaria.media.MediaManager;

/**
 * Holds no state; its only job is to force MediaManager to load once, the first time init() is
 * called.
 */
public final class MediaInit {

    static {
        // Reading the singleton forces its class to initialize.
        MediaManager instance = MediaManager.INSTANCE;
    }

    public static void init() {
        // Calling this only triggers the static initializer above.
    }
}
