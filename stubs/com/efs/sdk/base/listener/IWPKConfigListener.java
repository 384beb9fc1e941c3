// Stand-in for the efs SDK (app statistics, not served by any registry): told when the config changes.
package com.efs.sdk.base.listener;

import java.util.Map;

public interface IWPKConfigListener {
    void onChange(Map<String, String> config);
}
