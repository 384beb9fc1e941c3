// Stand-in for the efs SDK (app statistics, not served by any registry): an action run when the remote config should be refreshed.
package com.efs.sdk.base;

public interface IConfigRefreshAction {
    String refresh();
}
