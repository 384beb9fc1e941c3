/*
 * Bridges PermissionRequest and PermissionListener onto FanPermissionUtils. Each call builds a
 * fresh checker for the activity and adds every permission asked for. It then maps the checker's
 * success and failure callbacks to onGranted and onDenied.
 */
package com.veldevan.independent.acp;

import android.app.Activity;

import com.veldevan.independent.permission.FanPermissionListener;
import com.veldevan.independent.permission.FanPermissionUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Asks the user for a set of permissions (through FanPermissionUtils, without extra dialogs) and
 * tells whether all were granted or which were refused.
 */
public class PermissionManager {

    /**
     * Created eagerly and holds no state; every request builds its own checker.
     */
    private static final PermissionManager INSTANCE = new PermissionManager();

    public static PermissionManager getInstance() {
        return INSTANCE;
    }

    private PermissionManager() {
    }

    public void request(Activity activity, PermissionRequest request, final PermissionListener listener) {
        FanPermissionUtils utils = FanPermissionUtils.with(activity);
        for (String permission : request.getPermissions()) {
            utils.addPermissions(permission, false);
        }
        utils.setPermissionsCheckListener(new FanPermissionListener() {
            @Override
            public void permissionRequestSuccess() {
                if (listener != null) {
                    listener.onGranted();
                }
            }

            @Override
            public void permissionRequestFail(String[] grantedPermissions, String[] deniedPermissions, String[] forceDeniedPermissions) {
                // A null listener turns the request into fire and forget.
                if (listener == null) {
                    return;
                }
                // Soft and forced refusals go into one list in that order, so the listener cannot
                // tell them apart; granted ones are dropped. Example: denied [CAMERA] plus forced
                // [RECORD_AUDIO] gives [CAMERA, RECORD_AUDIO].
                List<String> denied = new ArrayList<>();
                if (deniedPermissions != null) denied.addAll(Arrays.asList(deniedPermissions));
                if (forceDeniedPermissions != null) denied.addAll(Arrays.asList(forceDeniedPermissions));
                listener.onDenied(denied);
            }
        }).createConfig()
                .setForceAllPermissionsGranted(false)
                .buildConfig()
                .startCheckPermission();
    }
}
