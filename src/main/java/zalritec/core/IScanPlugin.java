package zalritec.core;

import android.content.Context;

/**
 * A handler for scanned codes, registered by name with {@link ScanManager}. The scanner first asks
 * {@link #executePlugin} whether the plugin accepts a code and, only if it does, hands it to
 * {@link #dealCode}.
 */
public interface IScanPlugin {

    /** Whether this plugin accepts the code; may show its own message when it rejects one. */
    boolean executePlugin(Context context, String code);

    /** Handles a code this plugin accepted. */
    void dealCode(Context context, String code);
}
