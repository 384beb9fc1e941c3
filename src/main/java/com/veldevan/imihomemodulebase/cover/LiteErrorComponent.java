/*
 * Error cover for players embedded in list rows. It keeps all of ErrorComponent's behaviour except
 * the offline text update, which does nothing here.
 */
package com.veldevan.imihomemodulebase.cover;

import com.veldevan.common.model.DeviceInfo;
import com.melvenex.cameralib.player.component.function.ErrorComponent;

/**
 * <pre>
 *     desc   : 列表页的 ErrorComponent
 * </pre>
 */
public class LiteErrorComponent extends ErrorComponent {

    /**
     * The device goes straight to ErrorComponent.
     */
    public LiteErrorComponent(DeviceInfo deviceInfo) {
        super(deviceInfo);
    }

    /**
     * Left empty so the list page shows no offline text on the error cover.
     */
    @Override
    public void showUpdateTextDeviceOffline(boolean offline) {
        // the offline hint is not shown here
    }
}
