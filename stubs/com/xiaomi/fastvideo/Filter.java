// Stand-in for the Xiaomi fastvideo library (video frame type, filters, log helper); not served by any
// registry. Written from the app's calls.
package com.xiaomi.fastvideo;

/**
 * A picture filter applied when a video frame is drawn.
 */
public abstract class Filter {
    protected boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
